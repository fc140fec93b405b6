/*
 * Builds a status panel in code, stacked vertically. At the top is a header block with a
 * right-hand column of time, date and device model text, and four title/value rows to its left.
 * Below it sit a process table with a fixed column header and then a thin white divider. Callers
 * fill the header block through the TextView getters, fill the table with addRow(), refresh one
 * row's last cell with updateRowMemory() and clear rows with removeAllRows(). setTypeface()
 * restyles the fixed text and stores the typeface that addRow() uses for rows created afterwards.
 */
package com.ss.terminal2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * All four constructors funnel into init(), so every field view exists once construction completes
 * and the getters return those views.
 */
public class LayoutTerminal2Layout extends LinearLayout {
    private TableLayout tableLayout;
    private TableRow headerRow;
    private TextView titlePid, titleName, titleRss, titleStatus;
    /**
     * Typeface applied to table cells by addRow(). It stays null until setTypeface() is called, so
     * earlier rows get the default typeface.
     */
    private Typeface typeface;

    private RelativeLayout batteryRow, memoryRow, wifiRow, storageRow;
    private TextView batteryTitle, memoryTitle, wifiTitle, storageTitle, timeTv, dateTv;
    private TextView batteryValue, memoryValue, wifiValue, storageValue;
    private LinearLayout infoContainer;

    public LayoutTerminal2Layout(Context context) {
        super(context);
        init();
    }

    public LayoutTerminal2Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LayoutTerminal2Layout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LayoutTerminal2Layout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(llp2);
        RelativeLayout rl = new RelativeLayout(getContext());
        // The header block spans the full width, with padding of 10 dp left, 4 dp top and 10 dp
        // bottom. It has no right padding because the right column carries its own.
        LinearLayout.LayoutParams llp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rl.setPadding(LayoutUtils.convertDpToPixel(10, getContext()), LayoutUtils.convertDpToPixel(4, getContext()), 0, LayoutUtils.convertDpToPixel(10, getContext()));
        addView(rl, llp3);

        LinearLayout timeAndDateLayout = new LinearLayout(getContext());
        // The id lets infoContainer be placed LEFT_OF this column below. It only needs to be
        // unique among rl's children.
        timeAndDateLayout.setId(101);
        RelativeLayout.LayoutParams rlp4 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);


        timeAndDateLayout.setOrientation(LinearLayout.VERTICAL);
        // The 25 dp left padding keeps the info rows' right-aligned values from touching the time
        // column.
        timeAndDateLayout.setPadding(LayoutUtils.convertDpToPixel(25, getContext()), 0,LayoutUtils.convertDpToPixel(10, getContext()), 0);

        rl.addView(timeAndDateLayout, rlp4);

        timeTv = new TextView(getContext());
        timeTv.setTextColor(Color.parseColor("#7BFBFD"));
        LinearLayout.LayoutParams llp4 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // These three lines are sized in dip, unlike the title/value and table text, which use
        // setTextSize(11) in sp. So these lines ignore the user's font scale.
        timeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        // Placeholder text shown until a caller sets a real value through getTimetv(); the date
        // line below works the same way through getDatetv().
        timeTv.setText("12:32:12");
        timeAndDateLayout.addView(timeTv, llp4);

        dateTv = new TextView(getContext());
        dateTv.setTextColor(Color.parseColor("#7BFBFD"));
        LinearLayout.LayoutParams llp5 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        dateTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        dateTv.setText("12 August, 2018");
        timeAndDateLayout.addView(dateTv, llp5);

        TextView manufacturerAndVersionTv = new TextView(getContext());
        manufacturerAndVersionTv.setTextColor(Color.parseColor("#7BFBFD"));
        LinearLayout.LayoutParams llp6 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        manufacturerAndVersionTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        // This view is read once at construction and held only in a local variable, so
        // setTypeface() cannot reach it. Its text is MODEL followed by ': Android' and the
        // release, with no space before the release.
        manufacturerAndVersionTv.setText(Build.MODEL + ": Android"+Build.VERSION.RELEASE);
        timeAndDateLayout.addView(manufacturerAndVersionTv, llp6);

        infoContainer = new LinearLayout(getContext());
        RelativeLayout.LayoutParams rlp41 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // MATCH_PARENT combined with LEFT_OF stretches the container from the parent's left edge
        // up to the time column.
        rlp41.addRule(RelativeLayout.LEFT_OF, 101);
        infoContainer.setOrientation(LinearLayout.VERTICAL);
        rl.addView(infoContainer, rlp41);


        batteryRow = new RelativeLayout(getContext());
        // Unqualified LayoutParams resolves to LinearLayout.LayoutParams through this class's
        // superclass, which matches infoContainer's type.
        LayoutParams rlp1 = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        infoContainer.addView(batteryRow, rlp1);

        batteryTitle = new TextView(getContext());
        batteryTitle.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams rlp5 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        batteryTitle.setTextSize(11);
        batteryRow.addView(batteryTitle, rlp5);
        batteryValue = new TextView(getContext());
        batteryValue.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams rlp6 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Each row pins its title left, which is the RelativeLayout default, and its value to the
        // right edge. Both start empty and are filled through the getters.
        rlp6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        batteryValue.setTextSize(11);
        batteryRow.addView(batteryValue, rlp6);

        memoryRow = new RelativeLayout(getContext());
        LayoutParams rlp2 = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        // Rows stack in the order they are added: battery, memory, storage, then wifi.
        infoContainer.addView(memoryRow, rlp2);
        memoryTitle = new TextView(getContext());
        memoryTitle.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams rlp7 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        memoryTitle.setTextSize(11);
        memoryRow.addView(memoryTitle, rlp7);
        memoryValue = new TextView(getContext());
        memoryValue.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams rlp8 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp8.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        memoryValue.setTextSize(11);
        memoryRow.addView(memoryValue, rlp8);

        storageRow = new RelativeLayout(getContext());
        LayoutParams rlp3 = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        infoContainer.addView(storageRow, rlp3);

        storageTitle = new TextView(getContext());
        storageTitle.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams rlp9 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        storageTitle.setTextSize(11);
        storageRow.addView(storageTitle, rlp9);
        storageValue = new TextView(getContext());
        storageValue.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams rlp10 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp10.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        storageValue.setTextSize(11);
        storageRow.addView(storageValue, rlp10);

        wifiRow = new RelativeLayout(getContext());
        LayoutParams rlp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        infoContainer.addView(wifiRow, rlp);

        wifiTitle = new TextView(getContext());
        wifiTitle.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams rlp11 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        wifiTitle.setTextSize(11);
        wifiRow.addView(wifiTitle, rlp11);
        wifiValue = new TextView(getContext());
        wifiValue.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams rlp12 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp12.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        wifiValue.setTextSize(11);
        wifiRow.addView(wifiValue, rlp12);


        tableLayout = new TableLayout(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        addView(tableLayout, lp);

        headerRow = new TableRow(getContext());
        // The header is the table's child 0. removeAllRows() keeps it and updateRowMemory()
        // positions count it, so the first data row is position 1.
        TableLayout.LayoutParams tlbSection1HeaderRowLp = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        headerRow.setBackgroundColor(Color.parseColor("#8EFA76"));
        tableLayout.addView(headerRow, tlbSection1HeaderRowLp);

        // add PID title
        titlePid = new TextView(getContext());

        TableRow.LayoutParams tlbSection1PidLp = new TableRow.LayoutParams();

        titlePid.setText("PID");
        titlePid.setTextColor(Color.parseColor("#333333"));
        titlePid.setTextSize(11);
        tlbSection1PidLp.setMargins(LayoutUtils.convertDpToPixel(5, getContext()), 0, LayoutUtils.convertDpToPixel(5, getContext()), 0);
        headerRow.addView(titlePid, tlbSection1PidLp);

        // add name title
        titleName = new TextView(getContext());

        TableRow.LayoutParams tlbSection1NameLp = new TableRow.LayoutParams();

        titleName.setText("NAME");
        titleName.setTextColor(Color.parseColor("#333333"));
        titleName.setTextSize(11);
        tlbSection1NameLp.setMargins(LayoutUtils.convertDpToPixel(5, getContext()), 0, LayoutUtils.convertDpToPixel(5, getContext()), 0);
        headerRow.addView(titleName, tlbSection1NameLp);

        // add status title
        titleStatus = new TextView(getContext());
        TableRow.LayoutParams tlbSection1StatusLp = new TableRow.LayoutParams();

        titleStatus.setText("STATUS");
        titleStatus.setTextColor(Color.parseColor("#333333"));
        titleStatus.setTextSize(11);
        tlbSection1StatusLp.setMargins(LayoutUtils.convertDpToPixel(5, getContext()), 0, LayoutUtils.convertDpToPixel(5, getContext()), 0);
        headerRow.addView(titleStatus, tlbSection1StatusLp);

        // add RSS title
        titleRss = new TextView(getContext());
        TableRow.LayoutParams tlbSection1RssLp = new TableRow.LayoutParams();

        // VmRSS is the fourth cell, index 3, which is the cell updateRowMemory() rewrites.
        titleRss.setText("VmRSS");
        titleRss.setTextColor(Color.parseColor("#333333"));
        titleRss.setTextSize(11);
        tlbSection1RssLp.setMargins(LayoutUtils.convertDpToPixel(5, getContext()), 0, LayoutUtils.convertDpToPixel(5, getContext()), 0);
        headerRow.addView(titleRss, tlbSection1RssLp);


        View view1 = new View(getContext());

        view1.setBackgroundColor(Color.WHITE);
        // A 1 dp tall white view serves as a rule below the table, with 5 dp above and 3 dp below.
        LinearLayout.LayoutParams llp7 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LayoutUtils.convertDpToPixel(1, getContext()));
        llp7.topMargin = LayoutUtils.convertDpToPixel(5, getContext());
        llp7.bottomMargin = LayoutUtils.convertDpToPixel(3, getContext());
        addView(view1, llp7);

    }

    public void removeAllRows() {
        // With only the header present, childViews is 1 and the loop does not run.
        int childViews = tableLayout.getChildCount();

        // remove from the end so indices stay valid; row 0 is the header
        for (int i = childViews - 1; i >= 1; i--)
            tableLayout.removeViewAt(i);
    }

    /**
     * position is the table child index including the header, so 1 is the first row added by
     * addRow() and 0 would overwrite the VmRSS title. An out-of-range position makes getChildAt
     * return null. The resulting exception, like one from a row without a fourth cell, is caught
     * and only printed, leaving the table unchanged.
     */
    public void updateRowMemory(int position,String memory){
        try{
            ViewGroup tableRow = (ViewGroup) tableLayout.getChildAt(position);
            TextView textView = (TextView)tableRow.getChildAt(3);
            textView.setText(memory);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void addRow(String pid, String name, String status, String rss) {
        TableRow row = new TableRow(getContext());

        int textColor = Color.WHITE;


        // highlight the row of this app's own process (its Name is the package name, or its last 15 chars when longer)
        String packageName = getContext().getPackageName();
        // Example: a 20-character package name needs a name of at least 15 characters that ends
        // it, so its last 15 characters match but a 10-character tail does not. A 12-character
        // package name needs the full name. Any name shorter than the threshold never matches.
        if (name.length() >= Math.min(15, packageName.length()) && packageName.endsWith(name)) {
            row.setBackgroundColor(Color.parseColor("#7BFBFD"));
            // textColor carries the highlight into every cell. The status cell's color choice
            // below tests it against WHITE to tell highlighted rows apart.
            textColor = Color.BLACK;

        }


        TableLayout.LayoutParams tlbSection1Lp = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The row is attached before its cells. Cells are added in column order PID, NAME, STATUS,
        // VmRSS to line up with the header, and updateRowMemory() relies on that order.
        tableLayout.addView(row, tlbSection1Lp);


        // add the PID
        TextView pidLabel = new TextView(getContext());

        TableRow.LayoutParams tlbSection1PidLp = new TableRow.LayoutParams();

        // Uses the stored typeface, so rows added before setTypeface() keep the default typeface
        // even after it is called.
        pidLabel.setTypeface(typeface);
        pidLabel.setText(pid);
        pidLabel.setTextColor(textColor);
        pidLabel.setTextSize(11);
        row.addView(pidLabel, tlbSection1PidLp);



        // add the NAME
        TextView nameLabel = new TextView(getContext());

        TableRow.LayoutParams tlbSection1NameLp = new TableRow.LayoutParams();

        nameLabel.setTypeface(typeface);
        nameLabel.setText(name);
        nameLabel.setTextColor(textColor);
        nameLabel.setTextSize(11);
        // Only the NAME, STATUS and VmRSS cells get a 4 dp left margin. The PID cell has none,
        // while the header titles use 5 dp on both sides.
        tlbSection1NameLp.setMargins(LayoutUtils.convertDpToPixel(4, getContext()), 0, 0, 0);
        row.addView(nameLabel, tlbSection1NameLp);


        // add STATUS
        TextView statusLabel = new TextView(getContext());

        TableRow.LayoutParams tlbSection1StatusLp = new TableRow.LayoutParams();

        statusLabel.setTypeface(typeface);
        statusLabel.setText(status);
        // Ordinary rows show status in blue, while a highlighted row keeps black like its other
        // cells.
        statusLabel.setTextColor(textColor == Color.WHITE ? Color.parseColor("#0096ff") : textColor);
        statusLabel.setTextSize(11);
        tlbSection1StatusLp.setMargins(LayoutUtils.convertDpToPixel(4, getContext()), 0, 0, 0);
        row.addView(statusLabel, tlbSection1StatusLp);


        // add RSS
        TextView rssLabel = new TextView(getContext());

        TableRow.LayoutParams tlbSection1RssLp = new TableRow.LayoutParams();

        rssLabel.setTypeface(typeface);
        rssLabel.setText(rss);
        rssLabel.setTextColor(textColor);
        rssLabel.setTextSize(11);
        tlbSection1RssLp.setMargins(LayoutUtils.convertDpToPixel(4, getContext()), 0, 0, 0);
        row.addView(rssLabel, tlbSection1RssLp);
    }

    /**
     * Title and value views start with no text; callers set both through these getters.
     */
    public TextView getBatterytitle() {
        return batteryTitle;
    }

    public TextView getBatteryvalue() {
        return batteryValue;
    }

    public TextView getMemorytitle() {
        return memoryTitle;
    }

    public TextView getMemoryvalue() {
        return memoryValue;
    }

    public TextView getStoragetitle() {
        return storageTitle;
    }

    public TextView getStoragevalue() {
        return storageValue;
    }

    public TextView getWifititle() {
        return wifiTitle;
    }

    public TextView getWifivalue() {
        return wifiValue;
    }

    public TextView getTimetv() {
        return timeTv;
    }

    public TextView getDatetv() {
        return dateTv;
    }

    /**
     * Restyles the fixed labels and the header titles right away but leaves existing table rows
     * untouched. Only rows added by later addRow() calls use the new typeface.
     */
    public void setTypeface(Typeface typeface) {

        this.typeface = typeface;

        batteryTitle.setTypeface(typeface);
        batteryValue.setTypeface(typeface);
        memoryTitle.setTypeface(typeface);
        memoryValue.setTypeface(typeface);
        storageTitle.setTypeface(typeface);
        storageValue.setTypeface(typeface);
        wifiTitle.setTypeface(typeface);
        wifiValue.setTypeface(typeface);
        timeTv.setTypeface(typeface);
        dateTv.setTypeface(typeface);
        titleName.setTypeface(typeface);
        titlePid.setTypeface(typeface);
        titleRss.setTypeface(typeface);
        titleStatus.setTypeface(typeface);
    }

}
