/*
 * Binds the rows of a console list to views, one layout per item type: plain or auto-typed text
 * lines, notification lines, feed cards that may embed a pipe's widget, dialog cards, and hosted
 * views. Items enter through addData, which first sets the type from the item's PRI value; the
 * base adapter then calls convert for each bind, and convert fills the layout picked by that type.
 * Three pieces of state outlive single binds: mDisplayedSet holds the first bind time of each
 * typed line by position, mAnimationSet holds the keys of rows that have already slid in, and
 * views caches widget views by feed content. The text size, color and typeface setters rebind
 * every row.
 */
package com.ss.arison.display;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.functionality.ILock;
import com.ss.aris.open.console.functionality.ITextureAris;
import com.ss.aris.open.console.text.AutoTypeTag;
import com.ss.aris.open.console.text.OnMessageDisplayedCallback;
import com.ss.aris.open.console.text.TypingOption;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.impl.ScriptExecutor;
import com.ss.aris.open.pipes.impl.ShareIntent;
import com.ss.aris.open.pipes.impl.interfaces.Viewable;
import com.ss.aris.open.pipes.pri.PRI;
import com.ss.aris.open.util.Logger;
import com.ss.arison.R;
import com.ss.arison.views.AutoTypeTextView;
import com.ss.arison.views.HtmlHelper;
import com.ss.common.util.Encryption;

import indi.shinado.piping.config.InternalConfigs;
import indi.shinado.piping.console.base.DialogMessage;
import indi.shinado.piping.pipes.core.AbsPipeManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

/**
 * Each item type is mapped to its own layout, and one convert method fills whichever layout a
 * row's type selects.
 */
public class JZAdapter extends BaseMultiItemQuickAdapter<JZItem, ZViewHolder> {

    protected static final String TAG = "JZAdapter";

    /**
     * A value of 1 picks the feed layout without a line, any other value picks the lined one, and
     * 4 also leaves the clock time of feed rows unset.
     */
    private int feedStyle;

    /**
     * Size and color apply to text, line-number, notification and feed time views until a setter
     * changes them.
     */
    private int textSize = 11;
    private int textColor = Color.WHITE;

    /**
     * While this is null, text and feed rows keep the typeface from their layout.
     */
    private Typeface typeface = null;

    protected Context context;
    protected Console console;

    private AbsPipeManager pipeManager;
    /**
     * Maps a feed's raw content string to the widget view a Viewable pipe built for it, so a later
     * feed with the same content reuses that view.
     */
    private Map<String, View> views = new HashMap<>();

    private ZView zview;
    /**
     * Style 0 hides the line-number gutter of text rows; any other value shows it.
     */
    private int style;

    private String format;
    /**
     * Gates clicks on notification and feed rows; the locked-console check runs before it.
     */
    private boolean notificationClickable;

    /**
     * Reads gutter style, feed format, feed style and click support from InternalConfigs stored
     * under the app's own package name.
     */
    public JZAdapter(final Context context, ZView zview, Console console, AbsPipeManager pipeManager) {
        super(new ArrayList<JZItem>());
        this.context = context;
        this.zview = zview;
        this.console = console;
        this.pipeManager = pipeManager;

        InternalConfigs configs = new InternalConfigs(context, context.getPackageName());

        style = configs.getConsoleIdeStyle();

        format = configs.getFeedFormat();

        int clickableNotificationStyle = configs.getClickableFeedStyle();
        notificationClickable = configs.isNotificationClickSupported();

        // The feed type is not mapped here because its layout depends on the feed style and is set
        // in changeNotificationStyle.
        addItemType(JZItem.ITEM_TYPE_TEXT, R.layout.item_type_text);
        addItemType(JZItem.ITEM_TYPE_VIEW, R.layout.item_type_container_ah_due);
        addItemType(JZItem.ITEM_TYPE_DIALOG, R.layout.item_type_dialog);
        addItemType(JZItem.ITEM_TYPE_DISPLAYABLE, R.layout.layout_feed_view_line);

        addItemType(JZItem.ITEM_TYPE_NOTIFICATION,R.layout.layout_simple_notification);

        // Runs last so the feed layout is mapped before the first bind.
        changeNotificationStyle(clickableNotificationStyle);
    }
    private void log(String text){
        Logger.d(TAG, text);
    }

    /**
     * Maps an adapter position to the time in milliseconds when its typed line was first bound; it
     * decides whether a rebind types the text again or shows it at once. refresh and clear remove
     * entries.
     */
    private HashMap<Integer,Long> mDisplayedSet = new HashMap<>();

    /**
     * Holders are recycled, so each branch resets what it changes, such as hiding or showing the
     * gutter in both style cases.
     */
    @Override
    protected void convert(final ZViewHolder helper, final JZItem item) {
        // The position at bind time keys mDisplayedSet, so the same item at a new position counts
        // as a first bind.
        final int pos = helper.getAdapterPosition();
        switch (item.getItemType()){
            case JZItem.ITEM_TYPE_TEXT:
                View view = helper.getView(R.id.line_count);
                if(style == 0){
                    if(view != null) view.setVisibility(View.GONE);
                } else {
                    if(view != null) view.setVisibility(View.VISIBLE);
                    TextView lineCountTextView = helper.getView(R.id.lineCountTv);
                    // The number shown is the adapter position, so the first row reads 0.
                    lineCountTextView.setText("" + helper.getAdapterPosition());
                    lineCountTextView.setTextColor(textColor);
                    lineCountTextView.setTextSize(textSize);
                }

                final AutoTypeTextView textView = helper.getView(R.id.textView);
                textView.setTextSize(textSize);

                //a tag color of 0 falls back to the default text color
                if(item.tag != null) {
                    int tagColor = item.tag.option.color;
                    if(tagColor == 0){
                        textView.setTextColor(textColor);
                    } else {
                        textView.setTextColor(item.tag.option.color);
                    }
                } else{
                    textView.setTextColor(textColor);
                }

                if(typeface != null){
                    textView.setTypeface(typeface);
                }

                // Only the heads admin.ss.type, admin.ss.init and admin.ss.init.display are typed
                // or shown through the timing logic; a value that does not parse, or parses with
                // another head, is shown at once as HTML.
                PRI pri = PRI.parse(item.value);
                if(pri != null) {
                    if("admin.ss.type".equals(pri.head) || "admin.ss.init".equals(pri.head) || "admin.ss.init.display".equals(pri.head)){

                        // Both init heads mark the item so that clear(false) keeps it.
                        if(!"admin.ss.type".equals(pri.head)){
                            item.isInit = true;
                        }

                        boolean isExecuted = false;

                        long time = System.currentTimeMillis();
                        boolean shouldExecute;

                        // Emptying the view first stops a recycled holder from showing the
                        // previous row's text before typing starts.
                        textView.setText("");

                        //a rebind within 200ms of the first one types the text again,
                        //later rebinds show it at once
                        if(!mDisplayedSet.containsKey(pos)){
                            mDisplayedSet.put(pos, time);
                            log(pos + ". first call: " + item.value);
                        } else {
                            isExecuted = true;
                            long timeGap = time - mDisplayedSet.get(pos);
                            log(pos + ". call gap: " + timeGap);
                            shouldExecute = timeGap < 200;
                            if (shouldExecute) {
                                isExecuted = false;
                            }
                        }

                        // The item's display text wins over pri.value when it is not empty; the
                        // init.display head sets its text at once instead of typing, and when it
                        // falls back to pri.value it prefixes the position, so pos 3 with value
                        // ready shows 3.ready.
                        if (!isExecuted) {
                            log(pos + ". not executed: " + item.value);
                            if (item.display.toString().isEmpty()) {
                                log(pos + ". display is empty: ");
                                if ("admin.ss.init.display".equals(pri.head)){
                                    textView.setText(pos + "." + pri.value);
                                } else {
                                    input(textView, pri.value, pos, item);
                                }
                            } else {
                                log(pos + ". not empty: ");
                                if ("admin.ss.init.display".equals(pri.head)){
                                    textView.setText(item.display);
                                } else {
                                    input(textView, item.display, pos, item);
                                }
                            }
                        } else {
                            // On a later rebind, pri.value is parsed as HTML, while a non-empty
                            // display text is shown unchanged.
                            log(pos + ". displayed, setText: " + item.value);
                            if (item.display.toString().isEmpty()) {
                                log(pos + ". empty: ");
                                textView.setText((HtmlHelper.fromHtml(pri.value)));
                            } else {
                                log(pos + ". not empty: ");
                                textView.setText(item.display);
                            }
                        }
                    } else {
                        // The value parsed but carries another head, so the whole raw value is
                        // shown as HTML.
                        log(pos + ". format error, setText: " + item.value);
                        textView.setText(HtmlHelper.fromHtml(item.value));
                    }
                }else {
                    log(pos + ". another head, setText: " + item.value);
                    textView.setText(HtmlHelper.fromHtml(item.value));
                }



                // A click does nothing while the console is an ILock that reports locked;
                // otherwise it starts the item's pipe, if it has one.
                helper.setOnClickListener(R.id.textView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(console instanceof ILock && ((ILock) console).isLocked()){
                            return;
                        }

                        if(item.pipe != null) item.pipe.startExecution();
                    }
                });
                break;
            case JZItem.ITEM_TYPE_NOTIFICATION:
                // A value that PRI cannot parse leaves this row's views unfilled.
                PRI notificationPRI = PRI.parse(item.value);
                if(notificationPRI == null) break;
                // Wraps the parsed value and the item's timestamp to supply the title, content,
                // name and action used below.
                final NotificationHelpItem feed = new NotificationHelpItem(notificationPRI, item.timestamp);
                Pipe pipe = item.pipe;

                TextView feed_content = helper.getView(R.id.notification_content);
                helper.setTypeface(R.id.notification_content, typeface);
                helper.setTextColor(R.id.notification_content, textColor);
                TextView contentTv = helper.getView(R.id.notification_content);
                contentTv.setTextSize(textSize);

                String time = item.getDefaultFormatedTime();
                if (pipe != null) pipe.getDisplayName();

                // In the template, $t is the time shown in red, $h the title, $b the content and
                // $p the name; the result is rendered as HTML.
                String notificationText = ("################### Notification ####################\n" +
                        ">   $p [<font color='#CD0000'>$t</font>] \n>>  $h\n>>> $b\n" +
                        "#####################################################")
                        .replace("$t", time).replace("$h", feed.title).replace("$b", feed.content)
                        .replace("$p", feed.name);
                feed_content.setText(HtmlHelper.fromHtml(notificationText));
                helper.setOnClickListener(R.id.notification_content,  new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(console instanceof ILock && ((ILock) console).isLocked()){
                            return;
                        }

                        if(!notificationClickable) {
                            return;
                        }

                        // With no action the click runs the item's pipe; otherwise a ShareIntent
                        // built from the action is started through the base adapter's context, and
                        // nothing happens when it cannot be built.
                        if(feed.action == null){
                            if(item.pipe != null) item.pipe.startExecution();
                        } else {
                            ShareIntent shareIntent = ShareIntent.from(feed.action);
                            if (shareIntent != null) {
                                mContext.startActivity(shareIntent.toIntent());
                            }
                        }
                    }
                });
                break;
            case JZItem.ITEM_TYPE_FEED:
                PRI notificationPRI2 = PRI.parse(item.value);
                if(notificationPRI2 == null) break;
                // The feed card reads its title, content, action and time from the wrapped PRI
                // value.
                final NotificationHelpItem feed2 = new NotificationHelpItem(notificationPRI2, item.timestamp);

                Pipe pipe2 = item.pipe;
                // The reply view is always hidden on feed cards.
                helper.setVisible(R.id.feed_reply, false);
                final TextView title = helper.getView(R.id.feed_title);
                final TextView time_tv = helper.getView(R.id.feed_time);
                final ImageView icon = helper.getView(R.id.feed_icon);

                // The icon and title come only from the pipe, so with no pipe they keep what the
                // layout or a recycled bind left there.
                if(pipe2 != null) {
                    if(icon != null) {
                        icon.setImageDrawable(pipe2.getIconDrawable());
                    }
                    title.setText(pipe2.getDisplayName());
                }

                View close_btn = helper.getView(R.id.feed_btn_close);
                if (close_btn != null) {
                    close_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the position at click time, not at bind time, so removal hits
                            // the row's current place.
                            remove(helper.getAdapterPosition());
                        }
                    });
                }
                ViewGroup contentLyt = helper.getView(R.id.feed_content_lyt);
                // When the content cannot become a widget, a text layout is inflated anew on each
                // bind and replaces whatever the container held.
                if(!addWidget(contentLyt, feed2.content)) {
                    View contentView = LayoutInflater.from(context).inflate(R.layout.layout_feed_content_text, contentLyt, false);
                    contentLyt.removeAllViews();
                    contentLyt.addView(contentView);

                    TextView t = contentView.findViewById(R.id.feed_content_title);
                    TextView c = contentView.findViewById(R.id.feed_content_content);

                    t.setText(feed2.title);
                    c.setText(feed2.content);

                    if (typeface != null) {
                        c.setTypeface(typeface);
                    }
                }

                time_tv.setTextSize(textSize);

                if(typeface != null){
                    title.setTypeface(typeface);
                    time_tv.setTypeface(typeface);
                    TextView tv = helper.getView(R.id.feed_reply);
                    tv.setTypeface(typeface);
                }

                if(feedStyle != 4){
                    // hh is the 12-hour clock with no AM/PM marker, so 14:05:09 shows as 02:05:09.
                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss", Locale.getDefault());
                    time_tv.setText(sdf.format(new Date(feed2.timestamp)));
                }

                helper.setOnClickListener(R.id.feed_root, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if(console instanceof ILock && ((ILock) console).isLocked()){
                            return;
                        }

                        if(!notificationClickable) {
                            return;
                        }

                        // Uses the same click order as notification rows: lock, then click
                        // support, then the action or the pipe.
                        if(feed2.action == null){
                            if(item.pipe != null) item.pipe.startExecution();
                        } else {
                            ShareIntent shareIntent = ShareIntent.from(feed2.action);
                            if (shareIntent != null) {
                                mContext.startActivity(shareIntent.toIntent());
                            }
                        }
                    }
                });

                // The key is the item's value, so two feeds with the same value slide in only
                // once.
                if(!mAnimationSet.contains(item.value)){
                    mAnimationSet.add(item.value);
                    log("not containing: " + item.value);
                    animte(helper.itemView);
                } else {
                    log("contained: " + item.value);
                }

                break;
            case JZItem.ITEM_TYPE_DIALOG:
                // A dialog item without a message leaves the row unfilled.
                final DialogMessage msg = item.dialogMessage;
                if(msg == null){
                    break;
                }

                // The close button and both buttons remove the row before they call their
                // listener, so a listener sees the list without it.
                helper.setOnClickListener(R.id.feed_btn_close, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        remove(helper.getAdapterPosition());
                        if(msg.closeListener != null) msg.closeListener.onDismiss();
                    }
                });

                // An image resource of 0 means no image, and the image view is hidden.
                if(msg.image == 0){
                    helper.setVisible(R.id.dialog_image, false);
                } else {
                    helper.setVisible(R.id.dialog_image, true);
                    helper.setImageResource(R.id.dialog_image, msg.image);
                }

                // The hint icon and text are set only when an icon is given.
                if(msg.hint_icon != 0){
                    helper.setImageResource(R.id.dialog_hint_icon, msg.hint_icon);
                    helper.setText(R.id.dialog_hint_text, msg.hint_message);
                }

                helper.setText(R.id.dialog_title, msg.title);
                helper.setText(R.id.dialog_message, msg.content);

                TextView btnNegative = helper.getView(R.id.btn_negative);
                if(msg.btnNegative != null){
                    btnNegative.setVisibility(View.VISIBLE);
                    btnNegative.setText(msg.btnNegative);
                    btnNegative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            remove(helper.getAdapterPosition());
                            if (msg.negativeBtnClickListener != null)
                                msg.negativeBtnClickListener.onClick(v);
                        }
                    });
                } else {
                    btnNegative.setVisibility(View.GONE);
                }

                TextView btnPositive = helper.getView(R.id.btn_positive);
                if(msg.btnPositive != null){
                    btnPositive.setVisibility(View.VISIBLE);
                    btnPositive.setText(msg.btnPositive);
                    btnPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            remove(helper.getAdapterPosition());
                            if (msg.positiveBtnClickListener != null) msg.positiveBtnClickListener.onClick(v);
                        }
                    });
                } else {
                    btnPositive.setVisibility(View.GONE);
                }
                break;
            case JZItem.ITEM_TYPE_VIEW:
                ViewGroup container = helper.getView(R.id.container);
                container.removeAllViews();

                // A view can have only one parent, so it is detached from its old row first;
                // addView would throw IllegalStateException otherwise.
                ViewParent viewParent = item.view.getParent();
                if(viewParent instanceof ViewGroup){
                    ((ViewGroup) viewParent).removeView(item.view);
                }
                // The hosted view must contain a btn_close view; when the item has a callback, the
                // row is removed only if onViewClosed returns true.
                item.view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(item.callback != null){
                            boolean shouldClose = item.callback.onViewClosed();
                            if(shouldClose) remove(helper.getAdapterPosition());
                        } else {
                            remove(helper.getAdapterPosition());
                        }
                    }
                });

                container.addView(item.view);

                // Keying by the hosted view's hash code means the same view slides in only once,
                // even after it is rebound elsewhere.
                String key2 = "" + item.view.hashCode();
                if(!mAnimationSet.contains(key2)){
                    mAnimationSet.add(key2);
                    animte(helper.itemView);
                }
                break;
            case JZItem.ITEM_TYPE_DISPLAYABLE:
                final View vitem = helper.itemView;

                View item_view = item.displayable.getView();

                // The side bar takes the console's theme text color.
                View bar = helper.getView(R.id.bar);
                if (bar != null) {
                    bar.setBackgroundColor(getThemeTextColor());
                }

                final ViewParent vp = vitem.getParent();
                if (vp instanceof ViewGroup) {
                    ((ViewGroup) vp).removeView(vitem);
                }
                final ViewGroup content = helper.getView(R.id.content);

                content.removeAllViews();
                // The displayable's view fills the row's width and takes the height it needs.
                content.addView(item_view, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                ));
                // Displayable rows hide their close button.
                helper.setVisible(R.id.btn_close, false);

                // This key is the holder's own view, so a recycled holder showing another
                // displayable does not slide in again.
                String key = "" + vitem.hashCode();
                if (!mAnimationSet.contains(key)) {
                    mAnimationSet.add(key);
                    animte(vitem);
                }
                break;
        }
    }

    /**
     * Holds the keys of rows that have slid in: a feed's value, or a view's hash code as text.
     * Nothing here removes them, so a key already present stops the animation.
     */
    private HashSet<String> mAnimationSet = new HashSet<>();

    /**
     * Slides the view in from one parent width to the right over 500 ms; fill before and fill
     * after hold it at the start offset before the run and in place after it.
     */
    private void animte(View item_view) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f);
        animation.setFillBefore(true);
        animation.setFillAfter(true);
        animation.setDuration(500);
        item_view.startAnimation(animation);
    }

    /**
     * Falls back to white when the console is not an ITextureAris.
     */
    private int getThemeTextColor() {
        if (console instanceof ITextureAris)
            return ((ITextureAris) console).getThemeTextColor();
        return Color.WHITE;
    }

    /**
     * Returns true once the container holds a widget for the content. On a cache miss it decrypts
     * the content, finds a pipe by that script and asks its base pipe for a view; a failed
     * decrypt, no pipe or a base pipe that is not Viewable each return false, and since nothing is
     * cached then, the next bind tries again.
     */
    private boolean addWidget(ViewGroup lOutput, String con_content) {
        View view = views.get(con_content);
        if(view == null){
            log( "content: " + con_content);
            String decrypt = Encryption.justDecryptWithRange(con_content);

            log("decrypted: " + decrypt);

            if(decrypt == null) return false;

            Pipe pipe = pipeManager.getPipeByScript(decrypt);

            if(pipe == null){
                return false;
            }
            log( "get pipe: " + pipe.getDisplayName());

            BasePipe basePipe = pipe.getBasePipe();

            if(basePipe instanceof Viewable){
                view = ((Viewable) basePipe).getView(lOutput, decrypt);
                views.put(con_content, view);
            } else {
                return false;
            }
        }

        // The cached view may still sit in another row's container, so it is detached before being
        // added here.
        lOutput.removeAllViews();
        ViewGroup vp = (ViewGroup) view.getParent();
        if(vp != null) vp.removeView(view);
        lOutput.addView(view);

        return true;
    }

    /**
     * Types the message into the view with the tag's typing options, or default ones when the item
     * has no tag; when typing ends, the tag's callback is told, if there is one.
     */
    private void input(AutoTypeTextView view, CharSequence msg, int pos, JZItem item){
        Logger.d(TAG, pos + ". input: " + msg);
        final AutoTypeTag autoTypeTag = item.tag;
        view.input(msg, new OnMessageDisplayedCallback() {
            @Override
            public void onMessageDisplayed() {
                if(autoTypeTag != null && autoTypeTag.callback != null) autoTypeTag.callback.onMessageDisplayed();
            }
        }, autoTypeTag == null ? new TypingOption() : autoTypeTag.option, new AutoTypeTextView.OnNewLineCallback() {
            @Override
            public void onNewLine() {
            }
        });
    }

    private CharSequence formatFeed(NotificationHelpItem item) {
        if(feedStyle == 4){
            if(!format.contains("$s")){
                return item.title + ":" + item.content;
            }
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss", Locale.ENGLISH);
            String time = sdf.format(new Date(item.timestamp));
            return Html.fromHtml(format.replace("$h", item.title).replace("$s", item.content).replace("$t", time));
        }

        return item.title + "\n" + item.content;
    }

    /**
     * Every item is typed by getType before the base adapter stores it.
     */
    @Override
    public void addData(JZItem data) {
        if(!shouldAddData(data)) return;

        super.addData(data);
    }

    /**
     * Sets the item's type and accepts every item.
     */
    private boolean shouldAddData(JZItem itemEntity) {
        itemEntity.type = getType(itemEntity);

        return true;
    }

    /**
     * Maps the feed type to the layout without a line only for style 1, and to the lined layout
     * for any other value.
     */
    void changeNotificationStyle(int feedStyle) {
        this.feedStyle = feedStyle;
        if (feedStyle == 1){
            addItemType(JZItem.ITEM_TYPE_FEED, R.layout.item_type_feed_none);
        } else {
            addItemType( JZItem.ITEM_TYPE_FEED, R.layout.item_type_feed_line);
        }
    }

    void onPause() {
    }

    void onResume() {
    }


    /**
     * Any value that PRI can parse becomes a notification if its head is com.ss.feed and a text
     * line otherwise, so such a value set as a feed, dialog or view loses that type; a value that
     * does not parse keeps the type set on the item.
     */
    private int getType(JZItem item) {

        PRI pri = PRI.parse(item.value);

        String feedHead = "com.ss.feed";

        int type = item.type;
        if(pri != null){
            if(feedHead.equals(pri.head)) type = JZItem.ITEM_TYPE_NOTIFICATION;
            else type = JZItem.ITEM_TYPE_TEXT;
        }
        Logger.d("NotificationService", "type: " + type);
        return type;
    }

    /**
     * Walks from the last row to the first so that removing row i never moves a row still to be
     * visited; init rows stay unless shouldRemoveInit is true.
     */
    void clear(boolean shouldRemoveInit) {
        for(int i=getData().size()-1; i>=0; i--){
            JZItem item = getData().get(i);
            Logger.d(TAG, "clear: "+ item.isInit + " " + item.value);
            if(shouldRemoveInit || !item.isInit){
                getData().remove(i);
                mDisplayedSet.remove(i);
                // the items after it move up one place, and their displayed times with them
                HashMap<Integer, Long> shifted = new HashMap<>();
                // Renumbers the keys after i, so after removing row 2 the time stored for position
                // 5 moves to position 4.
                for (Map.Entry<Integer, Long> e : mDisplayedSet.entrySet()) shifted.put(e.getKey() > i ? e.getKey() - 1 : e.getKey(), e.getValue());
                mDisplayedSet = shifted;
            }
        }
        // One full rebind after the loop covers every removal.
        notifyDataSetChanged();
    }

    /**
     * Each setter stores its value and rebinds every row so visible rows pick it up.
     */
    public void setTextColor(int color) {
        this.textColor = color;
        notifyDataSetChanged();
    }

    public void setTextSize(int size) {
        this.textSize = size;
        notifyDataSetChanged();
    }

    public void setTypeface(Typeface tpf){
        this.typeface = tpf;
        notifyDataSetChanged();
    }

    /**
     * Walks the items in order, keeping a position counter, and refreshes each row whose script
     * contains the pipe.
     */
    void notifyPipe(Pipe pipe) {
        int pos = 0;
        for(JZItem item: getData()){
            if(ScriptExecutor.containsPipe(item.value, pipe)){
                refresh(pos);
            };
            pos++;
        }
    }

    /**
     * Dropping the stored time makes the next bind count as the first one, so a typed line is
     * typed again.
     */
    void refresh(int pos) {
        mDisplayedSet.remove(pos);
        notifyItemChanged(pos);
    }

    private void bringAdToEnd(){
        log("bringAdToEnd");
        int count = getData().size();
        for (int i=count-1; i>count-14 && i>=0; i--) {
            log("bringAdToEnd, finding i = " + i);
            JZItem item = getData().get(i);
            if(item.getItemType() == JZItem.ITEM_TYPE_DISPLAYABLE){
                log("bringAdToEnd, found i = " + i);
                if(i<count-4){
                    log("bringAdToEnd, add i = " + i);
                    addData(item);
                    zview.scrollDown();
                } else {
                    log("bringAdToEnd, already has one");
                }
                break;
            }

        }
    }

    /**
     * Stores the new gutter style, then clears the rows.
     */
    public void reset(int style) {
        this.style = style;
        clear();

    }
}
