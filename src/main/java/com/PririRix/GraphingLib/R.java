package com.PririRix.GraphingLib;

/**
 * Resource identifiers for the graphing library.
 */
public final class R {
    public static final class string {
        public static final int app_name=0x7f0b0018;
        public static final int hello_world=0x7f0b0054;
        public static final int action_settings=0x7f0b0011;
           
    }

    public static final class menu {
        public static final int main=0x7f0a0000;
    }

    public static final class layout {
        public static final int activity_main=0x7f090017;
     
    }
    
    public static final class id {
        
        public static final int action_settings=0x7f070015;
          
    }
  
    
    public static final class drawable{
    	public final static int bar=0x7f060033;
    }
    
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050025;
        public static final int activity_vertical_margin=0x7f050026;
    }
    
    public static final class style {

        public static final int AppBaseTheme=0x7f0c0000;
    
        public static final int AppTheme=0x7f0c0001;
    }
    
    public static final class color{
    	public static final int title=0x7f04004f;
    	public static final int title_old=0x7f040050;
    }
}
