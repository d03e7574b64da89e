/*
 * Renders an HTML fragment in a WebView, wrapped in a body element whose inline style carries the
 * justification and background colour. Each setter stores its value and then calls reload_content,
 * which builds the page with prepareText and loads it again. The attribute-set constructor reads
 * both style values from the HTMLView attributes, recycles the array and loads once.
 */
package com.torrarel.appbase.Widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.torrarel.appbase.R;
import com.torrarel.appbase.Utilities.utils;

public class HTMLTextView extends WebView
{
    private Context ctx;
    /**
     * Valid only inside the two-argument constructor; once recycled there, the get helpers must
     * not be called.
     */
    private TypedArray vals;

    private int bgcolor=Color.WHITE;
    private String content="";
    private boolean justified=false;

    public HTMLTextView(Context context)
    {
        super(context);
    }

    public HTMLTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        ctx=context;
        vals=ctx.obtainStyledAttributes(attrs, R.styleable.HTMLView);
        justified=getBool(R.styleable.HTMLView_justify);
        bgcolor=getColor(R.styleable.HTMLView_background_color);
        // Every attribute read has to come before this recycle.
        vals.recycle();
        reload_content();
    }

    public HTMLTextView(Context context, AttributeSet attrs, int presets)
    {
        super(context, attrs, presets);
    }

    public void setJustify(boolean justify)
    {
        justified=justify;
        reload_content();
    }

    @Override
    public void setBackgroundColor(int color)
    {
        bgcolor=color;
        reload_content();
    }

    public void setBackgroundColor(String color)
    {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        setBackgroundColor(Color.parseColor(color));
    }

    public void setContent(String text)
    {
        content=text;
        reload_content();
    }

    private void reload_content()
    {
        // The view itself stays transparent; the page body carries the colour
        super.setBackgroundColor(Color.TRANSPARENT);
        // Software layering is set again after the page is loaded, as is the transparent
        // background, so neither is left out of effect after the new page loads.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        loadDataWithBaseURL(null, prepareText(),"text/html", "utf-8", null);
        super.setBackgroundColor(Color.TRANSPARENT);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Example: justified true with a colour other than -1 gives "<body
     * style='text-align:justify;background-color:X;'>content</body>", with X from utils.toHex.
     * Color.WHITE is also -1, so a white colour writes no background style. The content goes in
     * unescaped and is rendered as markup.
     */
    private String prepareText()
    {
        String body="<body style='";
        if(justified)
            body+="text-align:justify;";

        // -1 is the getColor default for an unset attribute, so no body colour is written then.
        if(bgcolor!=-1)
            body+="background-color:"+utils.toHex(bgcolor)+";";

        body+="'>";
        body+=content;
        body+="</body>";

        return body;
    }

    private int getInt(int attr)
    {
        return vals.getInt(attr,0);
    }

    private String getString(int attr)
    {
        return vals.getString(attr);
    }

    private boolean getBool(int attr)
    {
        return vals.getBoolean(attr,false);
    }

    private int getRef(int attr)
    {
        return vals.getResourceId(attr,0);
    }

    /**
     * Returns -1 when the attribute is absent, the value prepareText tests for.
     */
    private int getColor(int attr)
    {
        return vals.getColor(attr,-1);
    }
}
