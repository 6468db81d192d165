// Stand-in for Google's User Messaging Platform FormError.
package com.google.android.ump

class FormError(val errorCode: Int, val message: String)
