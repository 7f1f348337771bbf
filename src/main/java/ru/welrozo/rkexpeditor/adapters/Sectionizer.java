/*
 * Maps an item to the title of the section it belongs in.
 */
package ru.welrozo.rkexpeditor.adapters;

public interface Sectionizer<T> {
    String getSectionTitleForItem(T instance);
}
