/*
 * Carries one widget's update request and its loaded data from a background task back to the main
 * thread. The constructor stores the request fields: widget manager, id, region, context, views,
 * url and map flag. It also allocates the per-slot arrays. The other fields start null, zero or
 * false until the loading code fills them.
 */
package name.priderix.mymw;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

class LoadVal
{
    public Bitmap map=null;
    public String url;
    boolean err=false;
    public RemoteViews views;
    public AppWidgetManager appWidgetManager;
    public int appWidgetId;
    public int reg;
    public Context con;
    boolean xmap;
    String wethtext;
    int temp;
    int lev;
    String rimg;
    Bitmap img;
    int[] tempfrom;
    int[] tempto;
    int[] dtype;
    Bitmap[] imgs;
    String[] rimgs;
    boolean werr=false;

    public LoadVal(AppWidgetManager appWidgetManager, int appWidgetId, int reg,Context con, RemoteViews views, String url,boolean xmap)
    {
        this.url=url;
        this.appWidgetId = appWidgetId;
        this.appWidgetManager=appWidgetManager;
        this.views=views;
        this.reg=reg;
        this.con=con;
        this.xmap=xmap;
        // All five arrays have length 4, so only slots 0 to 3 can be used.
        this.dtype=new int[4];
        this.tempfrom=new int[4];
        this.tempto=new int[4];
        this.imgs=new Bitmap[4];
        this.rimgs=new String[4];
    }
}
