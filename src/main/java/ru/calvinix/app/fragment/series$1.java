/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package ru.calvinix.app.fragment;

public class series$1 {
}
