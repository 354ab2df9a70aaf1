/*
 * An empty public class that declares no fields, constructors or methods.
 */
package com.torralia.viewer.cameralist;

public class TouchMotion {
}
