/*
 * Declares a class with no fields or methods of its own.
 */
package com.zaltavio.app.ezzerecharge.model.response

class Email
