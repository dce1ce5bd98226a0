/*
 * Holds a title with two boxed numbers, position as a Long and listposition as an Integer, exposed
 * through public fields and matching getters and setters.
 */
package ru.calvinix.app.adapter;

public class RecyclerItemNote {
    public String title;
    /**
     * Boxed types may be null, and assigning a null one to a primitive long or int unboxes it and
     * throws NullPointerException.
     */
    public Long position;
    public Integer listposition;

    public RecyclerItemNote(String title, Long position, Integer listposition) {
        this.position = position;
        this.title = title;
        this.listposition = listposition;
    }

    public Integer getListposition() {
        return listposition;
    }

    public Long getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setListposition(Integer listposition) {
        this.listposition = listposition;
    }

    public void setPosition(Long position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
