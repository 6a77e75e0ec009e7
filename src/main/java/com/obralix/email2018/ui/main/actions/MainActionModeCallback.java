/*
 * Drives the contextual action bar shown while mails are selected. onCreateActionMode inflates the
 * menu, keeps five items by position, then sets the read and spam icons and hides items that do
 * not apply to folderType. Each item click becomes an action code for the listener (1 read, 2
 * move, 3 flag, 4 spam, 5 delete), and closing the bar calls onClosed. The folder type and read
 * state are fixed at construction; only the read icon can be changed later, through setReadIcon.
 */
package com.obralix.email2018.ui.main.actions;

import androidx.appcompat.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.obralix.email2018.utils.ClickGuard;
import com.obralix.email2018.utils.LogUtils;
import com.obralix.mail.email.emailclient.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActionModeCallback implements ActionMode.Callback {

    private final int folderType;
    private final boolean isRead;
    private final boolean canMove;
    private ActionModeListener listener;
    private MenuItem readItem;
    private MenuItem deleteItem;
    private MenuItem moveItem;
    private MenuItem unlikeItem;
    private MenuItem flagItem;

    public MainActionModeCallback(int folderType, boolean isRead, boolean canMove,ActionModeListener listener) {
        this.folderType = folderType;
        this.listener = listener;
        this.isRead = isRead;
        this.canMove = canMove;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_main_action_mode, menu);

        // Items are taken by index, so this order must match the item order in
        // menu_main_action_mode. Reordering the resource would attach icons and visibility to the
        // wrong items.
        readItem = menu.getItem(0);
        deleteItem = menu.getItem(1);
        moveItem = menu.getItem(2);
        unlikeItem = menu.getItem(3);
        flagItem = menu.getItem(4);

        updateIcons();
        updateVisibility();

        return true;
    }

    private void updateVisibility() {
        updateDeleteVisibility();
        updateReadVisibility();
        updateMoveVisibility();
        updateUnlikeVisibility();
    }

    private void updateReadVisibility() {
        List<Integer> folders = new ArrayList<>(Arrays.asList(
                4,
                6
        ));

        // folderType 4 or 6 hides read, delete and move. The unlike item is also hidden for 2.
        boolean show = !folders.contains(folderType);

        ClickGuard.setVisible(show, readItem);
    }

    private void updateDeleteVisibility() {
        List<Integer> folders = new ArrayList<>(Arrays.asList(
                4,
                6
        ));

        boolean show = !folders.contains(folderType);

        ClickGuard.setVisible(show, deleteItem);
    }

    private void updateMoveVisibility() {
        List<Integer> folders = new ArrayList<>(Arrays.asList(
                4,
                6
        ));

        boolean show = !folders.contains(folderType);

        ClickGuard.setVisible(show, moveItem);
    }

    private void updateUnlikeVisibility() {
        List<Integer> folders = new ArrayList<>(Arrays.asList(
                4,
                6,
                2
        ));

        boolean show = !folders.contains(folderType);

        ClickGuard.setVisible(show, unlikeItem);
    }

    private void updateIcons() {
        setReadIcon(isRead);
        // folderType 3 shows the highlighted unlike icon.
        setUnlikeIcon(folderType == 3);
    }

    private void setUnlikeIcon(boolean isSpam) {
        // The null check makes calls before onCreateActionMode do nothing.
        if (unlikeItem != null) {
            unlikeItem.setIcon(isSpam ? R.drawable.ic_unlike_yellow : R.drawable.ic_unlike);
        }
    }

    /**
     * The icon offers the opposite state: when the selection is read, the item shows the
     * mark-unread icon.
     */
    public void setReadIcon(boolean isRead) {
        if (readItem != null) {
            readItem.setIcon(isRead ? R.drawable.ic_mark_unread : R.drawable.ic_mark_read);
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Each id maps to the code that ActionWithMailHelper.performAction switches on. Unknown
        // ids return false so that the framework handles them.
        switch (item.getItemId()) {
            case R.id.action_delete:
                listener.onActionSelected(5);
                return true;

            case R.id.action_move:
                listener.onActionSelected(2);
                return true;

            case R.id.action_read:
                listener.onActionSelected(1);
                return true;

            case R.id.action_flag:
                listener.onActionSelected(3);
                return true;

            case R.id.action_unlike:
                listener.onActionSelected(4);
                return true;
        }
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        LogUtils.log("MainActionModeCallback onDestroyActionMode");
        if (listener != null) {
            listener.onClosed();
        }
    }

    public interface ActionModeListener {
        void onClosed();

        void onActionSelected(int actionType);
    }
}
