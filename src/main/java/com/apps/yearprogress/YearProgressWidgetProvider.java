/*
 * Draws a home-screen widget that shows how far the current year has gone, as a percentage. Each
 * redraw reads the user's appearance settings from the Flutter shared preferences into instance
 * fields. It then renders a horizontal bar, a ring or a filled disc into a bitmap, and pushes that
 * bitmap into the widget layout. Redraws come from system update and resize callbacks. A tap on
 * the widget broadcasts a private action back to this provider, which then launches the app. The
 * drawing methods read, and in one case modify, the fields that loadSettings fills, so
 * loadSettings must run before every draw.
 */
package com.apps.yearprogress;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import java.text.DecimalFormat;
import java.util.Calendar;

public class YearProgressWidgetProvider extends AppWidgetProvider {
    /**
     * Custom action carried by the widget's tap intent; onReceive matches on it to open the app.
     */
    static final String OPEN_APP_CLICK_ACTION = "com.apps.yearprogress.openapp";
    static final String APP_ID = "com.apps.yearprogress";
    /**
     * The Flutter shared_preferences plugin stores its values in this file, with every key
     * prefixed by "flutter.".
     */
    static final String SHARED_PREFERENCES_NAME = "FlutterSharedPreferences";
    public static final String Tag = "YearProgress";

    String decimalPattern,fontName;
    @Override
    public void onAppWidgetOptionsChanged
            (Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        try{
            Log.d(Tag,"onAppWidgetOptionsChanged");
            drawProgress(context, appWidgetManager,appWidgetId);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        try {
            Log.d(Tag, "onUpdate");
            final int count = appWidgetIds.length;
            for (int i = 0; i < count; i++) {
                drawProgress(context, appWidgetManager, appWidgetIds[i]);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // The super call first lets the base class route standard widget broadcasts to onUpdate
        // and onAppWidgetOptionsChanged; only then is the custom tap action handled.
        super.onReceive(context, intent);

        try{
            if (intent.getAction().equals(OPEN_APP_CLICK_ACTION)){
                Log.d(Tag,"open app");
                Intent i = context.getPackageManager().getLaunchIntentForPackage(APP_ID);
                context.startActivity(i);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    int[] colors;
    int backgroundColor;
    int textColor;
    int paddingTopBottom;
    int paddingLeftRight;
    int borderWidth;
    int borderColor;
    int progressType;
    /**
     * Reloads every drawing setting on each call. Integers come back as longs, because that is how
     * the Flutter side stores them, and are cast down. An unparsable colour string throws out of
     * here into drawProgress's catch, so that widget is not updated.
     */
    void loadSettings(Context context) {
        Log.d(Tag,"load settings");

        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        //colors
        String color1=prefs.getString("flutter.colortheme_color1", "#ffff512f");
        String color2=prefs.getString("flutter.colortheme_color2", "#ffdd2476");
        String color3=prefs.getString("flutter.colortheme_color3", "");
        String color4=prefs.getString("flutter.colortheme_color4", "");
        // Holds two to four gradient stops, depending on which optional colours are set. The
        // gradients need at least two, so an empty second colour repeats the first, and an empty
        // third colour before a set fourth repeats the second.
        colors = new int[2];
        if (color2.equalsIgnoreCase("")){
            color2=color1;
        }
        if (color3.equalsIgnoreCase("") && !color4.equalsIgnoreCase("")){
            color3=color2;
        }

        if (!color3.equalsIgnoreCase("")){
            colors = new int[3];
        }
        if (!color4.equalsIgnoreCase("")){
            colors = new int[4];
        }

        colors[0]=Color.parseColor(color1);
        colors[1]=Color.parseColor(color2);
        if (!color3.equalsIgnoreCase("")){
            colors[2]=Color.parseColor(color3);
        }
        if (!color4.equalsIgnoreCase("")){
            colors[3]=Color.parseColor(color4);
        }


        String bgColor= prefs.getString("flutter.bgColor", "#FFFFFF");
        backgroundColor=Color.parseColor(bgColor);

        decimalPattern= prefs.getString("flutter.decimalPattern", "#");

        String txtColor= prefs.getString("flutter.textColor", "#ff000000");
        textColor=Color.parseColor(txtColor);

        // Stored in doubled form; the line layout doubles it again when drawing.
        paddingTopBottom= (int) prefs.getLong("flutter.paddingTopBottom", 12) * 2;

        paddingLeftRight= (int) prefs.getLong("flutter.paddingLeftRight", 2);

        borderWidth = (int)prefs.getLong("flutter.borderWidth", 2);
        borderColor= Color.parseColor(prefs.getString("flutter.borderColor", "#ff424242"));

        progressType = (int)prefs.getLong("flutter.progressType", 0);

        fontName=prefs.getString("flutter.fontName", "unknown");


    }
    /**
     * Redraws one widget. It loads the settings, looks for a font asset whose file name equals the
     * fontName setting, ignoring case, and sizes a bitmap from the widget options. It then calls
     * the drawer chosen by progressType: 0 is the bar, 1 the ring, 2 the disc. Any other value
     * leaves the bitmap transparent. Finally it sets the image and the tap handler in the layout.
     */
    void drawProgress(Context context, AppWidgetManager appWidgetManager, int id){
        try {
            loadSettings(context);
            AssetManager assetManager = context.getAssets();
            String[] names;
            names = assetManager.list("flutter_assets/fonts");
            Typeface customFont = null;
            for(String fileName : names) {
                // With no matching file name, customFont stays null and the drawers keep the
                // default typeface.
                if (fontName.equalsIgnoreCase(fileName)){
                    try {
                        Log.d(Tag, fileName);
                        customFont = Typeface.createFromAsset(assetManager, "flutter_assets/fonts/" + fileName);

                    }catch(Exception ex){
                        ex.printStackTrace();
                    }                        }
            }
            Bundle mAppWidgetOptions = appWidgetManager.getAppWidgetOptions(id);
            int width = mAppWidgetOptions.getInt(
                    AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int height = mAppWidgetOptions.getInt(
                    AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            int[] appWidgetIds = { id };
            // The option sizes are in dp; doubling them draws at twice that size, so the image
            // stays sharp when it is scaled into the view. For example, a 200 by 100 widget
            // becomes a 400 by 200 bitmap.
            width=width*2;
            height=height*2;
            Bitmap bmp= Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas=new Canvas(bmp);
            if (progressType==1){
                drawCircleProgress(canvas,width,height,customFont);
            } else  if (progressType==0){
                drawLineProgress(canvas,width,height,customFont);
            }else  if (progressType==2){
                drawCircle2Progress(canvas,width,height,customFont);
            }
            Intent intent = new Intent(context, YearProgressWidgetProvider.class);
            intent.setAction(OPEN_APP_CLICK_ACTION);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            // A broadcast back to this same provider, so the tap arrives in onReceive with
            // OPEN_APP_CLICK_ACTION.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.yearprogresswidget);
            remoteViews.setImageViewBitmap(R.id.image1, bmp);
			remoteViews.setOnClickPendingIntent(R.id.panelmain, pendingIntent);
            appWidgetManager.updateAppWidget(id, remoteViews);

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Draws a framed horizontal bar, filled from the left in proportion to the year's progress,
     * with the percentage centred on it.
     */
    void drawLineProgress(Canvas canvas,int width, int height, Typeface customFont){
        try {


            // These double the fields in place. This stays bounded only because loadSettings
            // reloads them before every draw.
            paddingLeftRight=paddingLeftRight*2;
            paddingTopBottom=paddingTopBottom*2;
            int paddingLeft=paddingLeftRight;
            int paddingTop=paddingTopBottom;
            if (borderWidth>0) {
                Paint borderPaint = new Paint();
                borderPaint.setStyle(Paint.Style.FILL);
                borderPaint.setColor(borderColor);
                borderPaint.setAntiAlias(true);
                // The border is a filled rectangle that the background rectangle below, inset by
                // borderWidth on each side, mostly covers. What remains is a frame borderWidth
                // pixels thick.
                canvas.drawRect(paddingLeft, paddingTop,width - paddingLeft,height-paddingTop,borderPaint);
            }

            Paint backPaint=new Paint();
            backPaint.setStyle(Paint.Style.FILL);
            backPaint.setColor(backgroundColor);
            backPaint.setAntiAlias(true);
            paddingLeft=paddingLeftRight+borderWidth;
            paddingTop=paddingTopBottom+borderWidth;
            canvas.drawRect(paddingLeft, paddingTop,width - paddingLeft,height-paddingTop,backPaint);

            Paint rectPaint=new Paint();
            rectPaint.setAntiAlias(true);

            Calendar c = Calendar.getInstance();
            double currentDay = c.get(Calendar.DAY_OF_YEAR);
            double daysOfYear = c.getActualMaximum(Calendar.DAY_OF_YEAR);
            // The two divisions together give 100 * currentDay / daysOfYear. For example, day 73
            // of a 365-day year gives 365 / 73 = 5, then 100 / 5 = 20 percent.
            double progress = daysOfYear / currentDay;
            progress = 100 / progress;

            DecimalFormat df = new DecimalFormat(decimalPattern);
            String progressText=df.format(progress)+"%";


            // Equals width * progress / 100, so 20 percent of a 400 pixel bitmap gives a filled
            // width of 80.
            int pixelWidth=(int)(width/(100/progress));
            LinearGradient shader=new LinearGradient(paddingLeft,paddingTop,pixelWidth- paddingLeft,height-paddingTop,colors,null,Shader.TileMode.CLAMP);
            rectPaint.setShader(shader);
            canvas.drawRect(paddingLeft, paddingTop,pixelWidth- paddingLeft,height-paddingTop,rectPaint);


            Paint textPaint=new Paint();
            textPaint.setColor(textColor);
            textPaint.setAntiAlias(true);
            if (customFont!=null){
                textPaint.setTypeface(customFont);
            }

            // shrink the text until it fits inside the bar
            int fontSize=(height-paddingTop*2)/2;
            while (fontSize>1){
                textPaint.setTextSize(fontSize);

                int textWidth=(int)textPaint.measureText(progressText,0,progressText.length());
                int startx=(width/2-textWidth/2);
                if (startx+textWidth<width-paddingLeft-2){
                    break;
                }
                fontSize--;
            }
            textPaint.setTextAlign(Paint.Align.CENTER);
            // Subtracting half of descent plus ascent from the midline puts the glyphs' vertical
            // centre on the bitmap's centre.
            canvas.drawText(progressText,width/2,height/2 - ((textPaint.descent() + textPaint.ascent()) / 2),textPaint);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Draws a thick gradient arc clockwise from 12 o'clock for the elapsed part of the year, then
     * a thin background arc for the rest, with the percentage in the middle.
     */
    void drawCircleProgress(Canvas canvas,int width, int height, Typeface customFont){
        try {

            Calendar c = Calendar.getInstance();
            double currentDay = c.get(Calendar.DAY_OF_YEAR);
            double daysOfYear = c.getActualMaximum(Calendar.DAY_OF_YEAR);
            double progress = daysOfYear / currentDay;
            progress = 100 / progress;

            DecimalFormat df = new DecimalFormat(decimalPattern);
            String progressText=df.format(progress)+"%";

            int halfSize  = Math.min(height / 2, width / 2);
            // Ring thickness scales with size. For example, a 400 by 300 bitmap gives halfSize
            // 150, stroke 21 and background stroke 7, and halfSize becomes 140 after the
            // adjustment below.
            int strokeW   = halfSize / 7;
            int strokeW_background = strokeW/3;
            halfSize-= strokeW/2;//keep the stroke inside the bitmap

            int centerY=height/2;
            int centerX=width/2;

            SweepGradient sweepGradient = new SweepGradient(centerX,centerY,colors,null);
            Matrix matrix= new Matrix();
            // A sweep gradient begins at 3 o'clock; rotating it 270 degrees about the centre makes
            // the colours start at 12 o'clock, where the arc begins.
            matrix.postRotate(270f, centerX,centerY);
            sweepGradient.setLocalMatrix(matrix);



            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(sweepGradient);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeW);
            paint.setDither(true);
            paint.setFilterBitmap(true);
            paint.setStrokeJoin(Paint.Join.ROUND);



            Paint backgroundPaint = new Paint();
            backgroundPaint.setColor(backgroundColor);
            backgroundPaint.setAntiAlias(true);
            backgroundPaint.setStyle(Paint.Style.STROKE);
            backgroundPaint.setStrokeWidth(strokeW_background);
            backgroundPaint.setDither(true);
            backgroundPaint.setFilterBitmap(true);
            backgroundPaint.setStrokeJoin(Paint.Join.ROUND);



            int textleft=width/2 - halfSize +strokeW/2 + paddingLeftRight/4;
            int textright=width/2 + halfSize - strokeW/2 - paddingLeftRight/4;
            // The text box is a horizontal band of height about halfSize / 2 around the centre;
            // its height is used directly as the text size.
            int texttop=height/2 - halfSize/4 + paddingLeftRight/4;
            int textbottom=height/2 + halfSize/4 - paddingLeftRight/4;
            Rect textRect = new Rect(textleft, texttop, textright, textbottom);



            // 3.6 degrees per percent, so 20 percent sweeps 72 degrees from the top.
            float f = (float) (3.6 * progress);
            int left =  width/2 - halfSize + paddingLeftRight;
            int	right = width/2 + halfSize - paddingLeftRight;
            int top =   height/2 - halfSize + paddingLeftRight;
            int bottom = height/2 + halfSize - paddingLeftRight;
            RectF progressRectf = new RectF(left, top, right, bottom);

            canvas.drawArc(progressRectf, -90, f, false, paint);

            float startAngle =-90 +(float)(3.6*progress);
            // Covers the rest of the circle: at 20 percent it starts at -18 degrees and sweeps 288
            // degrees, ending at 270, which is the top again.
            float angleSweep = 270-startAngle;
            canvas.drawArc(progressRectf, startAngle, angleSweep, false, backgroundPaint);

            Paint textp=new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            textp.setColor(textColor);
            textp.setAntiAlias(true);

            textp.setTextSize(textRect.height());
            textp.setTextAlign(Paint.Align.CENTER);
            if (customFont!=null) {
                textp.setTypeface(customFont);
            }


            textp.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(progressText, textRect.left + textRect.width()/2, height/2 - ((textp.descent() + textp.ascent()) / 2), textp);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Draws a gradient-filled disc segment that grows from the bottom of the circle upward as the
     * year passes, inside a thin background ring, with the percentage over it.
     */
    void drawCircle2Progress(Canvas canvas,int width, int height, Typeface customFont){
        try {

            Calendar c = Calendar.getInstance();
            double currentDay = c.get(Calendar.DAY_OF_YEAR);
            double daysOfYear = c.getActualMaximum(Calendar.DAY_OF_YEAR);
            double progress = daysOfYear / currentDay;
            progress = 100 / progress;

            DecimalFormat df = new DecimalFormat(decimalPattern);
            String progressText=df.format(progress)+"%";

            int halfSize  = Math.min(height / 2, width / 2);
            int strokeW   = halfSize / 7;
            int strokeW_background = strokeW/3;
            halfSize-= strokeW/2;//keep the stroke inside the bitmap

            int centerY=height/2;
            int centerX=width/2;



            int textleft=width/2 - halfSize +strokeW/2 + paddingLeftRight/4;
            int textright=width/2 + halfSize - strokeW/2 - paddingLeftRight/4;
            int texttop=height/2 - halfSize/4 + paddingLeftRight/4;
            int textbottom=height/2 + halfSize/4 - paddingLeftRight/4;
            Rect textRect = new Rect(textleft, texttop, textright, textbottom);


            int left =  width/2 - halfSize + paddingLeftRight;
            int	right = width/2 + halfSize - paddingLeftRight;
            int top =   height/2 - halfSize + paddingLeftRight;
            int bottom = height/2 + halfSize - paddingLeftRight;

            LinearGradient shader=new LinearGradient(left, top,right, bottom, colors,null,Shader.TileMode.CLAMP);
            Matrix matrix= new Matrix();
            // Turns the diagonal gradient by -45 degrees about the centre.
            matrix.postRotate(-45f, centerX,centerY);
            shader.setLocalMatrix(matrix);



            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);
            // FILL with useCenter false makes drawArc fill the region between the arc and its
            // chord; the stroke width set below has no effect on a fill.
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(strokeW);
            paint.setDither(true);
            paint.setFilterBitmap(true);
            paint.setStrokeJoin(Paint.Join.ROUND);



            RectF progressRectf = new RectF(left, top, right, bottom);

            // After this -90 degree turn, arc angle 180 points straight down on screen, so the
            // segment is symmetric about the bottom.
            canvas.rotate(-90,width/2,height/2);
            float angleStart=180-(float)(1.8 * progress);
            // The sweep works out to 3.6 * progress degrees, centred on 180. At 0 percent nothing
            // is drawn, at 50 percent the lower half-disc is filled, and at 100 percent the full
            // disc is filled.
            float angleSweep=360-(2*angleStart);
            canvas.drawArc(progressRectf, angleStart, angleSweep, false, paint);



            Paint backgroundPaint = new Paint();
            backgroundPaint.setColor(backgroundColor);
            backgroundPaint.setAntiAlias(true);
            backgroundPaint.setStyle(Paint.Style.STROKE);
            backgroundPaint.setStrokeWidth(strokeW_background);
            backgroundPaint.setDither(true);
            backgroundPaint.setFilterBitmap(true);
            backgroundPaint.setStrokeJoin(Paint.Join.ROUND);

            canvas.drawArc(progressRectf, -90, 360, false, backgroundPaint);
            // Restores the canvas orientation before the text is drawn, so the text is upright.
            canvas.rotate(90,width/2,height/2);
            Paint textp=new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            textp.setColor(textColor);
            textp.setAntiAlias(true);

            textp.setTextSize(textRect.height());
            textp.setTextAlign(Paint.Align.CENTER);
            if (customFont!=null) {
                textp.setTypeface(customFont);
            }

            textp.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(progressText, textRect.left + textRect.width()/2, height/2 - ((textp.descent() + textp.ascent()) / 2), textp);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
