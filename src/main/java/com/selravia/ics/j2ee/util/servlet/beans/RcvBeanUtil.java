package com.selravia.ics.j2ee.util.servlet.beans;

import java.lang.reflect.Method;

/**
 * Utility methods for working with Bean instances in JSP pages.
 */
public class RcvBeanUtil
{
   /**
    * Get value of a property of type String [] given the index of the array.
    * @param srcBean bean to take values from
    * @param name name of property; a getXxxx method must exist for the property name
    * @param index index of the array element to return
    * @return value at the given index of the array field in the bean, or an empty string
    */
   public static String getArrayValue(Object srcBean, String name, int index)
   {

      // ** build name of getXxx() method

      StringBuffer sbTmp = new StringBuffer();
      // For example, the name "senderAddress" becomes "getSenderAddress". Only the first character
      // is upper-cased.
      sbTmp.append("get");
      if (name != null && name.length() > 0) sbTmp.append(Character.toUpperCase(name.charAt(0)));
      sbTmp.append(name.substring(1));

      // A missing method, an access error or a failed call all return an empty string, so a JSP
      // page never gets an exception from here.
      try
      {
         // ** get the method and invoke it on the object

         Method m = srcBean.getClass().getMethod(sbTmp.toString(), (Class<?>[]) null);
         if (m == null) return "";
         Object o = m.invoke(srcBean, (Object []) null);

         // ** is there an array object?

         if (o == null || !(o instanceof String []))
            return "";

         String [] sarr = (String []) o;
         
         // ** return value at the given index

         if (sarr == null || sarr.length < index) return "";
         else return sarr[index];
      }
      catch(Exception e)
      {
         // An index that falls outside the array also ends here and returns an empty string, as
         // does a negative index.
         return "";
      }
   } // end getArrayValue


   /**
    * Get value of a property of type boolean and if true return the HTML snippet "checked"
    * or an empty string if the boolean property is false.  The return string is suitable
    * for use in an HTML element used to unconditionally set a checkbox in a JSP page.
    * @param srcBean bean to take values from
    * @param name name of checkbox property; an isXxx method must exist for the property name
    * @return value of the HTML snippet
    */
   public static String getCheckboxCheckedAttr(Object srcBean, String name)
   {

      // ** build name of isXxx() method

      StringBuffer sbTmp = new StringBuffer();
      // For example, "rcvoptAll" becomes "isRcvoptAll". The lookup only finds a public method that
      // takes no arguments.
      sbTmp.append("is");
      if (name != null && name.length() > 0) sbTmp.append(Character.toUpperCase(name.charAt(0)));
      sbTmp.append(name.substring(1));

      try
      {
         // ** get the method and invoke it on the object

         Method m = srcBean.getClass().getMethod(sbTmp.toString(), (Class<?>[]) null);
         if (m == null) return "";
         Object o = m.invoke(srcBean, (Object []) null);

         // ** is there a boolean value object?

         if (o == null || !(o instanceof Boolean))
            return "";

         // invoke boxes a primitive boolean result as a Boolean, so an isXxx method returning
         // boolean passes the check above.
         Boolean b = (Boolean) o;

         // ** if the value is not true return an empty string

         if (!b) return "";

         // ** return "checked"

         return "checked";
      }
      catch(Exception e) 
      {
         // Any failure leaves the checkbox unchecked.
         return "";
      }
   } // end getCheckboxCheckedAttr


   /**
    * Get value of a property of type String and if the value matches the given value return
    * the HTML snippet "checked" or an empty string if it does not match.  The return string is suitable 
    * for use in an HTML element used to unconditionally set a radio option in a JSP page.
    * @param srcBean bean to take values from
    * @param name name of radio property; an getXxx method must exist for the property name
    * @param value value of the radio property; if matched the function returns "checked"
    * @return value of the HTML snippet
    */
   public static String getRadioCheckedAttr(Object srcBean, String name, String value)
   {
      // ** build name of getXxx() method

      StringBuffer sbTmp = new StringBuffer();
      // For example, "padBlockRule" becomes "getPadBlockRule". The property must have a
      // no-argument public getter.
      sbTmp.append("get");
      if (name != null && name.length() > 0) sbTmp.append(Character.toUpperCase(name.charAt(0)));
      sbTmp.append(name.substring(1));

      try
      {
         // ** get the method and invoke it on the object

         Method m = srcBean.getClass().getMethod(sbTmp.toString(), (Class<?>[]) null);
         if (m == null) return "";
         Object o = m.invoke(srcBean, (Object []) null);

         // ** is there a string value object?

         if (o == null || !(o instanceof String))
            return "";

         // The comparison is case-sensitive. A null value never matches, because s is known to be
         // non-null here.
         String s = (String) o;

         // ** if the value is not equal to the value return an empty string

         if (!s.equals(value)) return "";

         // ** return "checked"

         return "checked";
      }
      catch(Exception e) 
      {
         return "";
      }
   } // end getRadioCheckedAttr

} // end class
