/*
 * Runs the bulk actions chosen for selected mails: performAction drops rapid repeat calls,
 * snapshots the list, then dispatches by action code to read toggling (1), moving (2), flagging
 * (3), spam handling (4) or deleting (5). The move, spam and delete paths may first show a dialog
 * unless a "don't ask again" key is stored in Paper, and their work then runs from the dialog's
 * confirm handler. Moves and deletes change local state at once, tell the caller through
 * ActionCallback.onComplete, and show a snackbar whose action runs the repository call and whose
 * undo saves the snapshot back. All state is static, so the result callbacks and the last action
 * time are shared by every caller.
 */
package com.obralix.email2018.ui.main.actions;

import android.content.Context;
import androidx.fragment.app.FragmentManager;
import android.view.View;

import com.obralix.email2018.BaseApplication;
import com.obralix.email2018.data.remote.callback.ResultCallback;
import com.obralix.email2018.data.local.AccountLocalStore;
import com.obralix.email2018.data.local.LocalRepository;
import com.obralix.email2018.data.imap.EmailRepository;
import com.obralix.email2018.data.model.Email;
import com.obralix.email2018.data.model.Mail;
import com.obralix.email2018.ui.customview.SnackbarHelper;
import com.obralix.email2018.ui.dialog.ConfirmDeleteDialog;
import com.obralix.email2018.ui.dialog.ConfirmSpamDialog;
import com.obralix.email2018.ui.main.EmailActions;
import com.obralix.email2018.ui.main.customview.FolderSelector;
import com.obralix.email2018.utils.AppSettings;
import com.obralix.email2018.utils.LogUtils;
import com.obralix.mail.email.emailclient.R;

import io.paperdb.Paper;

import java.util.List;

public class ActionWithMailHelper {
    /**
     * Result callbacks handed to the repository and EmailActions calls; initCallbacks replaces all
     * six on each performAction. noOpCallback ignores both outcomes, while the other five ignore
     * success and pass failures to the base ResultCallback.
     */
    private static ResultCallback<List<Mail>> noOpCallback;
    private static ResultCallback<List<Mail>> doneCallback;
    private static ResultCallback<List<Mail>> undoCallback;
    private static ResultCallback<List<Mail>> copyCallback;
    private static ResultCallback<List<Mail>> moveCallback;
    private static ResultCallback<List<Mail>> spamCallback;

    /**
     * Time of the previous performAction call in milliseconds; it starts at 0, so the first call
     * is never treated as a repeat.
     */
    private static long lastActionTime;

    /**
     * The codes match those sent by MainActionModeCallback. Codes other than 1 to 5 reach the
     * default branch and do nothing beyond the repeat check, logging and callback setup. The move,
     * spam and delete paths return early on an empty list.
     */
    public static void performAction(Context context, FragmentManager fm, View root, int actionType, List<Mail> emails, ActionCallback actionCallback) {
        if (isDoubleClick()) {
            return;
        }

        LogUtils.log("ActionWithMailHelper onAction", actionType);

        initCallbacks();

        // The snapshot is taken before any branch changes emails, so the undo handlers can save
        // the earlier state back.
        List<Mail> oldValue = AppSettings.cloneMails(emails);

        switch (actionType) {
            case 1:
                // The caller is told of the change before syncStates runs, and syncStates gets
                // callbacks that drop its results, so the UI does not wait for the sync.
                AppSettings.updateReadState(emails);
                actionCallback.onComplete(emails);
                EmailActions.syncStates(emails, noOpCallback, doneCallback);
                break;

            case 2:
                showMoveDialog(fm, root, emails, oldValue, actionCallback);
                break;

            case 3:
                AppSettings.updateFlagState(emails);
                actionCallback.onComplete(emails);
                EmailActions.syncStates(emails, noOpCallback, doneCallback);
                break;

            case 4:
                confirmSpam(context, fm, emails, actionCallback);
                break;

            case 5:
                confirmDelete(fm, root, emails, oldValue, actionCallback);
                break;

            default:
                break;
        }
    }

    /**
     * Every call updates lastActionTime, even a rejected one. Take calls at 0, 300 and 700 ms: the
     * call at 300 is rejected because 300 < 500, and the call at 700 is also rejected because 700
     * - 300 = 400. Steady tapping therefore stays blocked until a gap of 500 ms.
     */
    private static boolean isDoubleClick() {
        long now = System.currentTimeMillis();
        boolean flag = (now - lastActionTime) < 500;
        lastActionTime = now;
        return flag;
    }

    private static void initCallbacks() {
        noOpCallback = new ResultCallback<List<Mail>>() {
            @Override
            public void onSuccess(List<Mail> mails) {
                // nothing
            }

            @Override
            public void onFailure(List<Mail> mails, String errorMsg) {
                // nothing
            }
        };

        doneCallback = new ResultCallback<List<Mail>>() {
            @Override
            public void onFailure(List<Mail> mails, String errorMsg) {
                super.onFailure(mails, errorMsg);
            }

            @Override
            public void onSuccess(List<Mail> mails) {

            }
        };

        spamCallback = new ResultCallback<List<Mail>>() {
            @Override
            public void onFailure(List<Mail> mails, String errorMsg) {
                super.onFailure(mails, errorMsg);
            }

            @Override
            public void onSuccess(List<Mail> mails) {

            }
        };

        undoCallback = new ResultCallback<List<Mail>>() {
            @Override
            public void onFailure(List<Mail> mails, String errorMsg) {
                super.onFailure(mails, errorMsg);
            }

            @Override
            public void onSuccess(List<Mail> mails) {

            }
        };

        copyCallback = new ResultCallback<List<Mail>>() {
            @Override
            public void onFailure(List<Mail> mails, String errorMsg) {
                super.onFailure(mails, errorMsg);
            }

            @Override
            public void onSuccess(List<Mail> mails) {

            }
        };

        moveCallback = new ResultCallback<List<Mail>>() {
            @Override
            public void onFailure(List<Mail> mails, String errorMsg) {
                super.onFailure(mails, errorMsg);
            }

            @Override
            public void onSuccess(List<Mail> mails) {

            }
        };
    }

    /**
     * Opens the folder picker starting from the first mail's folder. The chosen folder goes to
     * moveWithUndo, so nothing moves until the user picks one.
     */
    private static void showMoveDialog(FragmentManager fm, View root, List<Mail> emails, List<Mail> oldValues, ActionCallback actionCallback) {
        if (emails.size() == 0) return;

        //select folder
        FolderSelector folderSelector = FolderSelector.newInstance(emails.get(0).folderName);
        folderSelector.setFolderSelectListener(selectedFolder -> moveWithUndo(root, selectedFolder, emails, oldValues, actionCallback));
        folderSelector.show(fm, null);
    }

    //==============================================================================

    private static void confirmDelete(FragmentManager fm, View root, List<Mail> emails, List<Mail> oldValues, ActionCallback actionCallback) {
        if (emails.size() == 0)
            return;

        // Only the presence of the key is checked, not its stored value.
        boolean isDontAskAgain = Paper.book().contains("KEY_DONT_ASK_CONFIRM_DELETE");
        if (isDontAskAgain) {
            moveMails(root, emails, oldValues, actionCallback);
        } else {
            ConfirmDeleteDialog dialog = ConfirmDeleteDialog.newInstance(emails.size());
            dialog.setOnConfirm(() -> {
                moveMails(root, emails, oldValues, actionCallback);
            });
            // If show throws, the error is printed and nothing is deleted or moved.
            try {
                dialog.show(fm, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The first mail's folder type decides for the whole list. Types 5 and 6 remove the mails, and
     * any other type moves them to the current account's trash folder.
     */
    private static void moveMails(View root, List<Mail> emails, List<Mail> oldValues, ActionCallback actionCallback) {
        Email current = AccountLocalStore.getCurrentAccount();

        int folderType = emails.get(0).getFolderType();
        if (folderType == 5 || folderType == 6) {
            // delete
            deleteWithUndo(root, emails, oldValues, actionCallback);
        } else {
            // move to Trash
            moveWithUndo(root, current.getTrashFolder(), emails, oldValues, actionCallback);
        }
    }

    public static void hideSnackbar() {
        SnackbarHelper.hide();
    }

    /**
     * moveToFolder and onComplete run before the snackbar appears, so the list already reflects
     * the move. The snackbar's onAction sends the repository move from the snapshot's first folder
     * name to selectedFolder. onUndo saves the snapshot back and calls onConfirm so the caller can
     * refresh.
     */
    private static void moveWithUndo(View root, String selectedFolder, List<Mail> emails, List<Mail> oldValues, ActionCallback actionCallback) {
        EmailActions.moveToFolder(emails, selectedFolder, copyCallback);
        actionCallback.onComplete(emails);

        String message = BaseApplication.getInstance().getString(R.string.snack_message_email_has_been_moved_to) + selectedFolder;

        SnackbarHelper.show(root, message, new SnackbarHelper.Callback() {
            @Override
            public void onAction() {
                EmailRepository.getInstance().moveEmails(emails, oldValues.get(0).folderName, selectedFolder, moveCallback);
            }

            @Override
            public void onUndo() {
                LocalRepository.getInstance().saveEmails(oldValues);
                actionCallback.onConfirm();
            }
        });
    }

    /**
     * Mails are removed from local storage before the snackbar shows. onAction deletes them
     * through the repository unless the first mail's folder type is 6, in which case only the
     * local removal happens. onUndo saves the snapshot back without calling onConfirm.
     */
    private static void deleteWithUndo(View root, List<Mail> emails, List<Mail> oldValues, ActionCallback actionCallback) {
        LocalRepository.getInstance().removeMails(emails);
        actionCallback.onComplete(emails);

        SnackbarHelper.show(root, BaseApplication.getInstance().getString(R.string.msg_deleted), new SnackbarHelper.Callback() {
            @Override
            public void onAction() {
                if (emails.get(0).getFolderType() != 6) {
                    EmailRepository.getInstance().deleteMails(emails, undoCallback);
                }
            }

            @Override
            public void onUndo() {
                LocalRepository.getInstance().saveEmails(oldValues);
            }
        });
    }

    //==============================================================================

    private static void confirmSpam(Context context, FragmentManager fm, List<Mail> emails, ActionCallback actionCallback) {
        if (emails.size() == 0)
            return;

        // The folder type is read once, before the dialog, so the dialog and the later action both
        // use the same value.
        int folderType = emails.get(0).getFolderType();
        boolean isDontAskAgain = Paper.book().contains("KEY_DONT_ASK_CONFIRM_SPAM");
        if (isDontAskAgain) {
            applySpamAction(context, emails, actionCallback, folderType);
        } else {
            ConfirmSpamDialog dialog = ConfirmSpamDialog.newInstance(folderType);
            dialog.setOnConfirm(() -> {
                applySpamAction(context, emails, actionCallback, folderType);
            });
            dialog.show(fm, "");
        }
    }

    /**
     * Folder type 3 moves the mails to the account's default folder and unmarks them as spam.
     * Every other type moves them to the account's spam folder and marks them.
     */
    private static void applySpamAction(Context context, List<Mail> emails, ActionCallback actionCallback, int folderType) {
        if (folderType == 3) {
            moveOutOfSpam(context, emails, actionCallback);
        } else {
            moveToSpam(context, emails, actionCallback);
        }
    }

    private static void moveToSpam(Context context, List<Mail> emails, ActionCallback actionCallback) {
        String fromFolder = emails.get(0).folderName;
        // fromFolder comes from the first mail, so all mails are expected to share that folder.
        EmailActions.moveBetweenFolders(emails, AccountLocalStore.getCurrentAccount().getSpamFolder(), fromFolder, copyCallback, moveCallback);
        EmailActions.markSpam(AppSettings.toSpamEntries(emails));
        actionCallback.onComplete(emails);
    }

    private static void moveOutOfSpam(Context context, List<Mail> emails, ActionCallback actionCallback) {
        String fromFolder = emails.get(0).folderName;
        EmailActions.moveBetweenFolders(emails, AccountLocalStore.getCurrentAccount().getDefaultFolder(), fromFolder, copyCallback, moveCallback);
        EmailActions.unmarkSpam(AppSettings.toSpamEntries(emails));
        actionCallback.onComplete(emails);
    }

    //==============================================================================

    public static abstract class ActionCallback {
        /**
         * Both hooks default to doing nothing, so callers override only what they need. onConfirm
         * is called only from the move undo.
         */
        public void onConfirm() { // nothing
        }

        /**
         * Called right after the local change for the read, flag, move, delete and spam actions,
         * with the same list that was passed to performAction.
         */
        public void onComplete(List<Mail> markedEmails) { // nothing
        }
    }
}
