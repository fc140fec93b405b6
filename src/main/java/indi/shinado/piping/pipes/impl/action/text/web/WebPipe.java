/*
 * Handles web addresses that are kept as pipe executables. search never offers items, so these
 * pipes come only from getByValue, which names each one after the URL's host. Executing one opens
 * the URL as it is, and getOutput returns it without opening anything. acceptInput appends the
 * URL-encoded input to the stored URL, opens the result and outputs it, which turns the stored URL
 * into a search prefix.
 */
package indi.shinado.piping.pipes.impl.action.text.web;

import android.net.Uri;

import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.search.translator.AbsTranslator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import indi.shinado.piping.utils.WebsiteUtil;

/** Web addresses (pipe://id=4/exe=url): executing opens the url; with an input the url is a search, the input appended. */
public class WebPipe extends BasePipe {

    public WebPipe(int id) {
        super(id);
    }

    @Override
    public void load(AbsTranslator translator, OnItemsLoadedListener listener, int total) {
        listener.onItemsLoaded(this, total);
    }

    @Override
    public void search(String input, int reference, Pipe previous, SearchResultCallback callback) {
        // A null result set means this pipe contributes nothing to search.
        callback.onSearchResult(null, new Instruction(input));
    }

    @Override
    public Pipe getByValue(String value) {
        String host = Uri.parse(value).getHost();
        Pipe p = new Pipe(id, host == null ? value : host, value);
        p.setBasePipe(this);
        return p;
    }

    @Override
    protected void execute(Pipe pipe) {
        WebsiteUtil.start(context, pipe.getExecutable());
    }

    @Override
    public void getOutput(Pipe pipe, OutputCallback callback) {
        callback.onOutput(pipe.getExecutable());
    }

    @Override
    public void acceptInput(Pipe pipe, String input, Pipe.PreviousPipes previous, OutputCallback callback) {
        try {
            // The input is encoded and simply appended, so the stored URL must end where the query
            // value begins. For example, the prefix "...?q=" with input "a b" gives "...?q=a+b".
            String url = pipe.getExecutable() + URLEncoder.encode(input, "utf-8");
            WebsiteUtil.start(context, url);
            // The final URL is output after the page is opened, so a chained pipe can use it.
            callback.onOutput(url);
        } catch (UnsupportedEncodingException e) {
            callback.onOutput(e.getMessage());
        }
    }
}
