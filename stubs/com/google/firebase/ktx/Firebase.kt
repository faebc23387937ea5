// Stand-in for firebase-common-ktx (not served here): the receiver of the Firebase ktx extensions.
package com.google.firebase.ktx

object Firebase
