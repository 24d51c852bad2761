package com.selravia.ics.mvc;

import java.util.ArrayList;

/**
 * Model View Controller design pattern
 * Title: Model
 * Description: This class defines an abstract data model
 */



public abstract class DataModel 
{
     /**
      * Constructor.
      * Initialise all the imemers here.
      */
      public DataModel()
      {
          // Subclasses notify these registered views; the list starts empty.
          arrListViews = new ArrayList();
      } 

     /**
      * Method called by all the views which need callback by the model
      * @param callback DataView registereing object
      */
      public void registerView( DataView callback )
      {
          // There is no null or duplicate check: a view registered twice stays in the list twice.
          arrListViews.add( callback );
      }

     /**
      * abstract Method for intializing service
      * Must be implemented by all the models
      * @return boolean status 
      */
      public abstract boolean initializeService();

     /**
      * Abstract method which must be implemented by all the sub classed
      */
      public abstract void refresh();

      // The list of views using this model
      protected ArrayList arrListViews = null;
}
