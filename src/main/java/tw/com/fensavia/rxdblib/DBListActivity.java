/*
 * Lists the rows of DBHelper's settings table, showing name and RX_ID, and lets the user pick,
 * add, edit or delete them. Launch options arrive as intent extras and are passed on unchanged to
 * DBAddActivity and DBUpgradeActivity. Every result from those screens triggers refreshList, which
 * rebuilds the cursor adapter. Tapping a row saves its _id under "dbSelectedId" in the default
 * shared preferences and closes the screen. A long press opens a dialog whose update and delete
 * entries follow the same paths as the context menu.
 */
package tw.com.fensavia.rxdblib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class DBListActivity extends ListActivity {
    private DBHelper settingDB;
    private static final int DB_LIST_CONTEXT_MENU_MODIFY = 201;
    private static final int DB_LIST_CONTEXT_MENU_DELETE = 202;
    /**
     * Parallel lists that live as long as the process: the label at index i in menuList maps to
     * the action id at index i in menuIdList, and genContextMenuDialog resolves a click through
     * that order.
     */
    private static final List<String> menuList = new ArrayList<String>();
    private static final List<Integer> menuIdList = new ArrayList<Integer>();
    SharedPreferences prefs;
    /**
     * Mirrors the "dbSelectedId" preference. -1 means no row is selected, the same default
     * onCreate reads.
     */
    private static long selectedDbListId;
    private Button addNewButton;

    /**
     * These flags are read once from the launch intent and only forwarded as extras to the add and
     * edit screens.
     */
    private boolean db_set_channels = false;
    private boolean auto_display_add = false;
    /**
     * Lets refreshList open the add screen automatically at most once per activity instance.
     */
    private boolean refresh_list_first = true;
    private int set_channels_default = 0;
    private boolean crc_append = false;
	private boolean check_default_pw = false;
    private boolean check_default_pw_v2 = false;
    /**
     * Static, so it holds whatever the most recently created instance resolved.
     */
    private static String default_password_string;
    private final String TAG = "DBListActivity";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(DBGetResource.getResourseIdByName(
                getBaseContext().getPackageName(), "layout", "rx_list"));
        settingDB = new DBHelper(getBaseContext());
        db_set_channels = getIntent().getBooleanExtra("SET_CHANNELS", false);
        Log.d(TAG, "db_set_channels:" + db_set_channels);

        auto_display_add = getIntent()
                .getBooleanExtra("AUTO_DISPLAY_ADD", false);
        set_channels_default = getIntent().getIntExtra("SET_CHANNELS_DEFAULT",
                0);
        crc_append = getIntent().getBooleanExtra("CRC_APPEND", false);
		check_default_pw = getIntent().getBooleanExtra("CHECK_DEFAULT_PASSWORD", false);
        check_default_pw_v2 = getIntent().getBooleanExtra(
                "CHECK_DEFAULT_PASSWORD_VERSION_2", false);
        default_password_string = getIntent().getStringExtra("DEFAULT_PASSWORD");
        // When the caller passes no password, the app's default_password_string resource is used.
        // A zero resource id is treated as absent, which leaves the value null.
        if (default_password_string == null) {
            if (DBGetResource.getResourseIdByName(getBaseContext()
                    .getPackageName(), "string", "default_password_string") != 0) {
                default_password_string = getString(DBGetResource
                        .getResourseIdByName(getBaseContext().getPackageName(),
                                "string", "default_password_string"));
            }
        }
        Log.d(TAG, "check " + check_default_pw + "/" + check_default_pw_v2
                + " pw:" + default_password_string);
        initUI();
        // refreshList does not touch prefs, so filling the list before prefs is assigned is fine.
        // Deleting a row does need prefs, and that happens only after onCreate returns.
        refreshList();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        selectedDbListId = prefs.getLong("dbSelectedId", -1);

        // Clearing first stops the static lists from growing each time the activity is recreated.
        menuList.clear();
        menuList.add(getString(DBGetResource.getResourseIdByName(
                getBaseContext().getPackageName(), "string", "menu_update")));
        menuList.add(getString(DBGetResource.getResourseIdByName(
                getBaseContext().getPackageName(), "string", "menu_delete")));
        menuIdList.clear();
        menuIdList.add(DB_LIST_CONTEXT_MENU_MODIFY);
        menuIdList.add(DB_LIST_CONTEXT_MENU_DELETE);
        
        // The long press shows the custom dialog, and returning true consumes the event.
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                long selId = getListView().getItemIdAtPosition(position);
                DBContactModel contact = settingDB.get(selId);
                genContextMenuDialog(contact.getName(), position).show();     
                return true;
            }
        });
    }
   
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads the list after any child screen returns, whatever the request or result code.
        refreshList();
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {        
        long selectedId = l.getItemIdAtPosition(position);
        // commit writes the preference synchronously, so the new selection is stored before
        // finish() hands control back to the caller.
        prefs.edit().putLong("dbSelectedId", selectedId).commit();
        Log.d(TAG,"DB list selected id:"+selectedId);
        selectedDbListId = selectedId;
        finish();
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);        
        ListView lv = (ListView)v;
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        long selId = lv.getItemIdAtPosition(position);
        DBContactModel contact = settingDB.get(selId);
        menu.setHeaderTitle(contact.getName());
        menu.add(0, DB_LIST_CONTEXT_MENU_MODIFY, 1, getString(DBGetResource.getResourseIdByName(
                getBaseContext().getPackageName(), "string", "menu_update")));
        menu.add(0, DB_LIST_CONTEXT_MENU_DELETE, 2, getString(DBGetResource.getResourseIdByName(
                getBaseContext().getPackageName(), "string", "menu_delete")));
        
    }
    
    /**
     * Finds the row from the adapter position stored in the menu info. Edit opens
     * DBUpgradeActivity with the row's _id as "uid", and delete asks for confirmation first.
     */
    public boolean onContextItemSelected(MenuItem item) {
        int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
        long selId = getListView().getItemIdAtPosition(position);
        
        int id = item.getItemId();

        Intent moveToIntent;
        switch (id) {
            case DB_LIST_CONTEXT_MENU_MODIFY:
                moveToIntent = new Intent(getBaseContext(), DBUpgradeActivity.class);
                moveToIntent.putExtra("uid",selId);
                moveToIntent.putExtra("SET_CHANNELS", db_set_channels);
                moveToIntent.putExtra("CRC_APPEND", crc_append);
				moveToIntent.putExtra("CHECK_DEFAULT_PASSWORD", check_default_pw);
                moveToIntent.putExtra("CHECK_DEFAULT_PASSWORD_VERSION_2",
                        check_default_pw_v2);
                moveToIntent.putExtra("DEFAULT_PASSWORD", default_password_string);
				Log.d(TAG,"update DB "+check_default_pw+" pw:"+default_password_string);
                startActivityForResult(moveToIntent, 1);
                break;
            case DB_LIST_CONTEXT_MENU_DELETE:
                showDeleteDialog(selId);
                break;
        }
        
        return true;
    }
    
    /**
     * After a successful delete of the selected row, both the static copy and the preference go
     * back to -1. The list is reloaded whether the delete worked or not.
     */
    private void deleteDBItem(long selId) {
        if (settingDB.delete(selId) > 0) {
            Toast.makeText(getBaseContext(), getString(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "string", "msg_delete_success")), Toast.LENGTH_LONG).show(); 
            if (selId == selectedDbListId) {
                selectedDbListId = -1;
                prefs.edit().putLong("dbSelectedId", selectedDbListId).commit();
            }
        } else {
            Toast.makeText(getBaseContext(), getString(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "string", "msg_delete_fail")), Toast.LENGTH_LONG).show();
        }
        refreshList();
    }

    /**
     * The confirm button deletes the row. Cancel only reloads the list.
     */
    private void showDeleteDialog(final long selId) {
        String msg = getString(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "string", "msg_delete_confirm"));
        
        genDialog(getString(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "string", "dialog_confirm_title")), msg,
                    android.R.drawable.ic_dialog_alert, 
                    new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteDBItem(selId);
            }
        }, new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                refreshList();
            }
        }).show();
    }
    
    /**
     * A null listener leaves out its button.
     */
    private Dialog genDialog(String title, String msg, int icon, final DialogInterface.OnClickListener positiveDoClick, final DialogInterface.OnClickListener negativeDoClick) {
        
        AlertDialog.Builder builder = new AlertDialog.Builder(DBListActivity.this)
                .setIcon(icon)
                .setTitle(title)
                .setMessage(msg);
        
        if (positiveDoClick != null) {
            builder.setPositiveButton(getString(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "string", "button_ok")), positiveDoClick);
        }
            
        if (negativeDoClick != null) {
            builder.setNegativeButton(getString(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "string", "button_cancel")), negativeDoClick);
        }  
            
        // The dialog cannot be dismissed with back or an outside touch, so one of the supplied
        // buttons has to close it.
        builder.setCancelable(false);
        return builder.create();
    }
    
    /**
     * The position is captured when the dialog is built. The row id is looked up again only when
     * an entry is clicked.
     */
    private Dialog genContextMenuDialog(String title,final int position) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setItems(menuList.toArray(new CharSequence[menuList.size()]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        long selId = getListView().getItemIdAtPosition(position);

                        // The clicked index is turned into an action id through the parallel
                        // menuIdList, so entry 0 edits and entry 1 deletes.
                        int id = menuIdList.get(which);

                        Intent moveToIntent;
                        switch (id) {
                            case DB_LIST_CONTEXT_MENU_MODIFY:
                                moveToIntent = new Intent(getBaseContext(), DBUpgradeActivity.class);
                                moveToIntent.putExtra("uid",selId);
                                moveToIntent.putExtra("SET_CHANNELS", db_set_channels);
                                moveToIntent.putExtra("CRC_APPEND", crc_append);
                                moveToIntent.putExtra("CHECK_DEFAULT_PASSWORD", check_default_pw);
                                moveToIntent.putExtra("CHECK_DEFAULT_PASSWORD_VERSION_2",
                                        check_default_pw_v2);
                                moveToIntent.putExtra("DEFAULT_PASSWORD", default_password_string);
								Log.d(TAG,"update DB "+check_default_pw+" pw:"+default_password_string);
                                startActivityForResult(moveToIntent, 1);
                                break;
                            case DB_LIST_CONTEXT_MENU_DELETE:
                                showDeleteDialog(selId);
                                break;
                            }
                    }                
                });
        
        return builder.create();
    }
    
    /**
     * The add button opens DBAddActivity with the same forwarded options plus
     * SET_CHANNELS_DEFAULT, which the edit path does not send.
     */
    private void initUI() {
        
        addNewButton = (Button) findViewById(DBGetResource.getResourseIdByName(
                getBaseContext().getPackageName(), "id", "add_button"));
        addNewButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent moveToIntent = new Intent(getBaseContext(), DBAddActivity.class);
                moveToIntent.putExtra("SET_CHANNELS", db_set_channels);
                moveToIntent.putExtra("SET_CHANNELS_DEFAULT",
                        set_channels_default);
                moveToIntent.putExtra("CRC_APPEND", crc_append);
				moveToIntent.putExtra("CHECK_DEFAULT_PASSWORD", check_default_pw);
                moveToIntent.putExtra("CHECK_DEFAULT_PASSWORD_VERSION_2",
                        check_default_pw_v2);
                moveToIntent.putExtra("DEFAULT_PASSWORD", default_password_string);
                startActivityForResult(moveToIntent, 1);
            }
        });
        
    }
    
    /**
     * Builds a new adapter on a fresh getAll cursor mapping setting_name and RX_ID to the item's
     * two text views. On the first call, an empty table with AUTO_DISPLAY_ADD set opens the add
     * screen.
     */
    private void refreshList() {
        Log.d(TAG, "refreshList");
        Cursor c = settingDB.getAll();
        Log.d(TAG, "refreshList");
            if (c == null) {
                Log.d(TAG, "c == null");
            }
            // The final flag 0 registers no content observer, so the list changes only when
            // refreshList runs again.
            SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, 
                    DBGetResource.getResourseIdByName(getBaseContext()
                            .getPackageName(), "layout", "rx_list_item"), c, 
                    new String[] {"setting_name", "RX_ID"}, 
                    new int[] {DBGetResource.getResourseIdByName(getBaseContext()
                            .getPackageName(), "id", "list_item_name"), DBGetResource
                            .getResourseIdByName(getBaseContext().getPackageName(),
                                    "id", "list_item_rxid")}, 0);

            if (refresh_list_first) {
                refresh_list_first = false;

                // Example: launched with AUTO_DISPLAY_ADD true and no saved rows, the add screen
                // opens once. Later refreshes skip this block even if the table is still empty.
                if (adapter.getCount() == 0 && auto_display_add) {
                    Intent moveToIntent = new Intent(getBaseContext(),
                            DBAddActivity.class);
                    moveToIntent.putExtra("SET_CHANNELS", db_set_channels);
                    moveToIntent.putExtra("SET_CHANNELS_DEFAULT",
                            set_channels_default);
                    moveToIntent.putExtra("CRC_APPEND", crc_append);
					moveToIntent.putExtra("CHECK_DEFAULT_PASSWORD", check_default_pw);
                    moveToIntent.putExtra("CHECK_DEFAULT_PASSWORD_VERSION_2",
                            check_default_pw_v2);
                    moveToIntent.putExtra("DEFAULT_PASSWORD",
                            default_password_string);
                    startActivityForResult(moveToIntent, 1);
                }
            }
            // The previous list's cursor is closed as the new one replaces it.
            if (getListAdapter() != null) {
                ((SimpleCursorAdapter) getListAdapter()).getCursor().close();
            }
            setListAdapter(adapter);
    }
    
}
