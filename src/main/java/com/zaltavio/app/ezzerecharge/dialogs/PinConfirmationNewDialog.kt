package com.zaltavio.app.ezzerecharge.dialogs

// The PIN dialog for a listener that is not the host activity: it is given through interactionListener
class PinConfirmationNewDialog : PinConfirmationDialog() {

    private var listener: OnFragmentInteractionListener? = null

    fun interactionListener(listener: OnFragmentInteractionListener) {
        this.listener = listener
    }

    override fun onPinSubmitted(pin: String) {
        listener?.pinConfirmation(Actions.SUBMIT, pin)
    }

    interface OnFragmentInteractionListener {
        fun pinConfirmation(action: Actions, pin: String)
    }

    enum class Actions {
        SUBMIT
    }

    companion object {
        const val TAG = "PinConfirmationNewDialog"
    }
}
