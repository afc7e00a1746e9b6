package com.apps.yearprogress;

public final class R
{
    public static final class drawable
     {
        public static final int launch_background =0x7f010000;
        public static final int preview =0x7f010001;
     }

	public static final class mipmap
    {
        public static final int ic_launcher =0x7f040000;
    }
    public static final class layout
    {
        public static final int yearprogresswidget =0x7f030000;
    }
    public static final class id
    {
        public static final int image1 =0x7f020000;
		public static final int panelmain =0x7f020001;
    }
    
        
    public static final class style
    {
        public static final int LaunchTheme =0x7f050000;
    }
    
        
    public static final class xml
    {
        public static final int yearprogresswidgetinfo =0x7f060000;
    }
}
