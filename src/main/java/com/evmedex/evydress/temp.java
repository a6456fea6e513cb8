/*
 * Empty public class that declares no fields or methods.
 */
package com.evmedex.evydress;

public class temp {}
