package com.selravia.ics.mvc;

/**
 * Model View Controller design pattern
 * Title: View
 * Description: This interface defines an base contract for all the views based on MVC pstem
 */

public interface DataView 
{
    /**
     * Method based for the views by the model to update the views when any change occurs
     */
    void onUpdateAll();
}
