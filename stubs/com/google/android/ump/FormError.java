// Stand-in for the User Messaging Platform's form error (callers read nothing from it).
package com.google.android.ump;

public class FormError {
}
