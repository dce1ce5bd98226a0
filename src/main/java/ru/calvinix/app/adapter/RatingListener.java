/*
 * Single-method callback that hands a Rating object to its listener.
 */
package ru.calvinix.app.adapter;

import ru.calvinix.app.model.Rating;

public interface RatingListener {

   void onRating(Rating rating);
}
