/*
 * Holds fixed lookup tables for five operators and a filter over the user's services. The code
 * constants key the name, endpoint and prefix maps, while the id and name maps are keyed by
 * display name, so going from a code to an id entry first resolves the name through map.
 * makeOperatorList keeps services that have packages and drops repeated names; the icon and colour
 * helpers turn a display name into a resource id or null.
 */
package com.zaltavio.app.ezzerecharge.model

import com.zaltavio.app.ezzerecharge.R

class KnownOperators {
    companion object {
        const val airtel_code = "47007"
        const val gp_code = "47001"
        const val robi_code = "47002"
        const val banglalink_code = "47003"
        const val teletalk_code = "47004"

        val india = "India"

        val bKash = "Bkash"
        val bKashCo = "Bkashco"
        val dbbl = "Rocket"
        val dbblco = "Rocketco"
        val nagad = "Nagad"
        val nagadco = "Nagadco"
        val EzCash = "EzCash"

        val nepal = "Nepal"

        val airtel = "Airtel"
        val banglalink = "Banglalink"
        val gp = "GP"
        val robi = "Robi"
        val teletalk = "Teletalk"

        /**
         * Lookup by code gives the display name, or null for any code not listed.
         */
        val map =
            hashMapOf(
                gp_code to gp,
                robi_code to robi,
                banglalink_code to banglalink,
                teletalk_code to teletalk,
                airtel_code to airtel
            )

        val endPointMap =
            hashMapOf(
                gp_code to "/gp.json",
                robi_code to "/robi.json",
                banglalink_code to "/banglalink.json",
                teletalk_code to "/teletalk.json",
                airtel_code to "/airtel.json"
            )

        /**
         * Values are comma-separated strings that callers must split; robi and teletalk list only
         * one entry.
         */
        val prefix =
            hashMapOf(
                airtel_code to "016,012",
                gp_code to "013,017",
                banglalink_code to "014,019",
                robi_code to "018",
                teletalk_code to "015"
            )

        /**
         * Exact, case-sensitive match on display name; null or any other string yields null.
         */
        private fun getIconOfOperator(operatorName: String?): Int? {
            return when {
                operatorName == KnownOperators.airtel -> {
                    R.drawable.airtel
                }
                operatorName == KnownOperators.banglalink -> {
                    R.drawable.banglalink
                }
                operatorName == KnownOperators.robi -> {
                    R.drawable.robi
                }
                operatorName == KnownOperators.gp -> {
                    R.drawable.gp
                }
                operatorName == KnownOperators.teletalk -> {
                    R.drawable.teletalk
                }
                else -> null
            }
        }

        /**
         * Airtel and robi share one colour resource; unmatched names yield null.
         */
        private fun getColorOfOperator(operatorName: String?): Int? {
            return when {
                operatorName == KnownOperators.airtel -> {
                    R.color.job_status_job_closed
                }
                operatorName == KnownOperators.banglalink -> {
                    R.color.dark_orange
                }
                operatorName == KnownOperators.robi -> {
                    R.color.job_status_job_closed
                }
                operatorName == KnownOperators.gp -> {
                    R.color.secondary_blue
                }
                operatorName == KnownOperators.teletalk -> {
                    R.color.colorGreen
                }
                else -> null
            }
        }

        /**
         * Holds only the first entry of each prefix list, for example gp gives 013 here but
         * 013,017 in prefix.
         */
        val id = hashMapOf(
            airtel to "016",
            gp to "013",
            banglalink to "014",
            robi to "018",
            teletalk to "015"
        )

        val name = hashMapOf(
            airtel to "016",
            gp to "013",
            banglalink to "014",
            robi to "018",
            teletalk to "015"
        )

        /**
         * Keeps input order. Example: services A and B both named X with packages and C named Y
         * with none give [A], since C is filtered out and B repeats a name.
         */
        fun makeOperatorList(userServices: List<Service>): List<Service> {
            var operators: ArrayList<Service> = arrayListOf()

            for (service in userServices) {
                if (service.packages.size> 0) // for this operator there were packages in common
                    operators.add(service)

                var operatorName = KnownOperators.map[service.id]
            }


            // newList keeps the filtered list while operators is replaced by a fresh one for the
            // deduplicated result.
            var newList = operators

            // keep only the first service of each name
            var selectedNames = HashSet<String?>()
            operators = ArrayList<Service>()
            for (o in newList) {
                // HashSet.add returns false for a name already seen, so only the first service per
                // name is kept; null names count as one name.
                if (selectedNames.add(o?.name)) {
                    operators.add(o);
                }
            }

            return operators
        }

    }
}
