/*
 * Loads every contact phone row from the contacts provider into the searchable map, named by
 * display name, with the number, minus spaces and hyphens, as the executable. Executing an item
 * starts a phone call, its output is the number, and passing it input opens an SMS to that number
 * with the input as the body. load sets the translator before refresh, because the names are
 * translated while the map is built.
 */
package indi.shinado.piping.pipes.impl.search;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.search.SearchablePipe;
import com.ss.aris.open.pipes.search.translator.AbsTranslator;

/** The contacts with a phone number (contacts provider): executing one calls it; its output is the number. */
public class ContactPipe extends SearchablePipe {

    public ContactPipe(int id) {
        super(id);
    }

    @Override
    public void load(AbsTranslator translator, OnItemsLoadedListener listener, int total) {
        this.translator = translator;
        refresh();
        super.load(translator, listener, total);
    }

    @Override
    public void refresh() {
        clearMap();
        String[] columns = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        // try-with-resources closes the cursor and accepts the null that query may return.
        try (Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, columns, null, null, null)) {
            // The null check covers a provider that returns no cursor, which leaves the map empty.
            while (c != null && c.moveToNext()) {
                String name = c.getString(0), number = c.getString(1);
                // Rows without a name or a number are skipped. For example, "012 345-678" is
                // stored as "012345678".
                if (name != null && number != null) putItemInMap(new Pipe(id, name, translator.getName(name), number.replaceAll("[\\s-]", "")));
            }
        } catch (SecurityException noPermission) {
            // Without contacts permission the map stays empty, and the notice is written only if a
            // console is attached.
            if (console != null) console.input("Contacts are not readable: permission denied.");
        }
    }

    @Override
    protected void execute(Pipe pipe) {
        // ACTION_CALL dials at once rather than opening the dialer. FLAG_ACTIVITY_NEW_TASK lets
        // the call start from a context that is not an activity.
        context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + pipe.getExecutable())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void getOutput(Pipe pipe, OutputCallback callback) {
        callback.onOutput(pipe.getExecutable());
    }

    /** texts the input to the contact */
    @Override
    public void acceptInput(Pipe pipe, String input, Pipe.PreviousPipes previous, OutputCallback callback) {
        // SENDTO with an smsto: URI opens a messaging app with the number and the text filled in,
        // but does not send the message.
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + pipe.getExecutable())).putExtra("sms_body", input)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
