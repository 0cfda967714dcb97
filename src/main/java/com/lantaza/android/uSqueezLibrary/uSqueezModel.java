/*
 * Holds device status fields in static globals, in two parallel sets, plain and
 * underscore-prefixed, with a reset and two console dumps.
 */
package com.lantaza.android.uSqueezLibrary;

public class uSqueezModel {

    /**
     * The initial defaults differ from resetvalue: EndHome and PositionReady start true but
     * resetvalue sets them to false.
     */
    public static Boolean EndHome=true,PositionReady=true;
    /**
     * -1 lies outside the ordinals the protocol enums accept, so their get methods would map it to
     * UNKNOWN.
     */
    public static int Vibration=-1,AutoProgMode=-1;
    public static Boolean AutoVibration=false,Power=false;

    public  static  Boolean _EndHome=true,_PositionReady=true;
    public  static int _Vibration=-1,_AutoProgMode=-1;
    public static  Boolean _AutoVibration=false,_Power=false;


    /**
     * Resets both sets to the same values, with Boolean fields false and int fields -1.
     */
    public  static  void resetvalue(){


        uSqueezModel._EndHome=false;
        uSqueezModel._PositionReady=false;
        uSqueezModel._Vibration=-1;
        uSqueezModel._AutoProgMode=-1;
        uSqueezModel._AutoVibration=false;
        uSqueezModel._Power=false;

        uSqueezModel.EndHome=false;
        uSqueezModel.PositionReady=false;
        uSqueezModel.Vibration=-1;
        uSqueezModel.AutoProgMode=-1;
        uSqueezModel.AutoVibration=false;
        uSqueezModel.Power=false;

    }
    public static void print_String(){
        System.out.println(" _EndHome="+_EndHome+" _PositionReady="+_PositionReady+" _Vibration="+_Vibration+
        " _AutoVibration="+_AutoVibration+" _AutoProgMode="+_AutoProgMode+" _Power="+_Power);
    }

    public static void printString(){
        System.out.println(" EndHome="+EndHome+" PositionReady="+PositionReady+" Vibration="+ Vibration+
                " AutoVibration="+AutoVibration+" AutoProgMode="+AutoProgMode+" Power="+Power);
    }
}
