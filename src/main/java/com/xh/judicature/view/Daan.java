/*
 * An empty class with no fields or methods, so it holds no state.
 */
package com.xh.judicature.view;

public class Daan{
}
