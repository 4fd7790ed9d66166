package com.cynolor.sim;

public class SinaBlog {
   /**
    * Declares two native static methods that write and read an integer authorization flag.
    */
   public native static void setIsAuthorized(int isAuthorized);
   public native static int GetIsAuthorized();
}
