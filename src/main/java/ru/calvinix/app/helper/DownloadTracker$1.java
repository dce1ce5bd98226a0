/*
 * Declares an empty public class with no fields or methods.
 */
package ru.calvinix.app.helper;

public class DownloadTracker$1 {}
