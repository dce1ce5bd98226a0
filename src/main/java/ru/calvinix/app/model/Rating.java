package ru.calvinix.app.model;

/**
 * A book rating, as handed to a RatingListener.
 */
public class Rating {
}
