/*
 * Renders one Pipe result as an image or video preview, a drawable, or styled text, inside a row
 * inflated once in the constructor and returned unchanged by getView. display tries three cases in
 * order and returns at the first that applies: a result with id 22 whose executable has an image
 * or video MIME type, then an executable URI with a numeric drawable query parameter, and
 * otherwise the display name as text. Every case sets the visibility of all three child views, so
 * a reused row never keeps the previous result's layout.
 */
package com.ss.arison.result.horizontal;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.results.IResultTextView;
import com.ss.aris.open.util.IntentUtil;
import com.ss.arison.R;
import com.ss.common.WrapImageLoader;

public class DefaultResultTextView2 extends IResultTextView {

    private ImageView preview, btnPlay;
    private AlphaResultTextView resultTextView;

    private View view;

    public DefaultResultTextView2(Context context, ViewGroup parent) {
        super(context, parent);
        // attachToRoot is false, so the row is not added to parent here; the caller attaches
        // whatever getView returns.
        view = LayoutInflater.from(context)
                .inflate(R.layout.item_result_default2, parent, false);
        resultTextView = view.findViewById(R.id.resultTv);
        preview = view.findViewById(R.id.imageView);
        btnPlay = view.findViewById(R.id.btn_play);
    }

    @Override
    public void setTypeface(Typeface typeface) {
        resultTextView.setTypeface(typeface);
    }

    @Override
    public void setTextSize(int size) {
        resultTextView.setTextSize(size);
    }

    @Override
    public void display(Pipe result, int color, boolean inOrOut, Type type) {
        if (result.getId() == 22 ) {
            String uri = result.getExecutable();
            String mime = IntentUtil.getMIMEType(uri);
            // Only image and video types take the preview path; any other MIME type for id 22
            // falls through to the drawable and text checks below.
            if (mime.startsWith("image") || mime.startsWith("video")) {
                resultTextView.setVisibility(View.GONE);
                preview.setVisibility(View.VISIBLE);
                // Videos get the play button over the loaded thumbnail, while plain images hide
                // it.
                if (mime.startsWith("video")) {
                    btnPlay.setVisibility(View.VISIBLE);
                } else {
                    btnPlay.setVisibility(View.GONE);
                }
                WrapImageLoader.getInstance().displayImage(uri, preview);
                return;
            }
        }

        String drawableId = Uri.parse(result.getExecutable()).getQueryParameter("drawable");
        if (drawableId != null) {
            try {
                int did = Integer.parseInt(drawableId);
                resultTextView.setVisibility(View.GONE);
                preview.setVisibility(View.VISIBLE);
                btnPlay.setVisibility(View.GONE);
                preview.setImageResource(did);
                return;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        resultTextView.setVisibility(View.VISIBLE);
        preview.setVisibility(View.GONE);
        btnPlay.setVisibility(View.GONE);

        resultTextView.setText(result.getDisplayName());
        // Styling is applied after the text is set, passing on the color, the in-or-out flag and
        // the type unchanged.
        resultTextView.setup(color, inOrOut, type);
    }

    @Override
    public View getView(ViewGroup root, String category) {
        return view;
    }
}
