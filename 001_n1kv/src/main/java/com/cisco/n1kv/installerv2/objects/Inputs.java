/*
 * Declares an empty public class with no fields or methods.
 */
package com.cisco.n1kv.installerv2.objects;

public class Inputs {
}
