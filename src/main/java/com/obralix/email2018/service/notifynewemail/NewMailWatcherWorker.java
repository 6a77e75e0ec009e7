/*
 * Checks the current account's default folder in the background for unread mail that is new, and
 * notifies the user about it. The worker signs in first if no session exists, then fetches a batch
 * of mails and keeps the unread ones. It drops mails already stored locally and mails that are
 * snoozed, then appends pending mails. Rules run over that list, and whatever is left is saved and
 * shown in a notification. The closeStore flag is passed through every step, so a session opened
 * by this run is closed once the last snippet fetch reports back.
 */
package com.obralix.email2018.service.notifynewemail;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.obralix.email2018.data.entity.Rule;
import com.obralix.email2018.data.imap.EmailRepository;
import com.obralix.email2018.data.local.AccountLocalStore;
import com.obralix.email2018.data.local.LocalRepository;
import com.obralix.email2018.data.model.Email;
import com.obralix.email2018.data.model.Mail;
import com.obralix.email2018.data.remote.callback.ResultCallback;
import com.obralix.email2018.service.EmailJobService;
import com.obralix.email2018.utils.EmailUtils;
import com.obralix.email2018.utils.ListUtils;
import com.obralix.email2018.utils.LogUtils;
import com.obralix.email2018.utils.NetworkUtils;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import notification.EmailNotifier;
import notification.NewEmailFilter;

import rules.RuleHelper;

/**
 * A worker to check for new email
 * When it detects a new email:
 * + apply rules and do its job
 * + show notification for remaining new emails
 */
public class NewMailWatcherWorker extends Worker {

    public NewMailWatcherWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        // With no account there is nothing to watch, so the periodic worker is cancelled.
        // Returning success rather than failure keeps WorkManager from retrying.
        if (AccountLocalStore.getCurrentAccount() == null) {
            LogUtils.log("PhiNM", "kill worker");
            EmailJobService.cancelWorker();
            return Result.success();
        }

        LogUtils.log("PhiNM", "doWork");
        if (!NetworkUtils.isNetworkAvailable()) { // No internet => no need to continue
            LogUtils.log("PhiNM", "no internet");
            return Result.success();
        }

        Email account = AccountLocalStore.getCurrentAccount();
        if (!AccountLocalStore.isValid(account)) {
            LogUtils.log("PhiNM", "invalid account");
            return Result.success();
        }

        // An existing session is reused and left open, so closeStore is false. A session opened
        // here passes true, so later steps close it.
        if (EmailRepository.getInstance().isSignedIn()) {
            fetchInboxEmails(account, false);
        } else {
            LogUtils.log("PhiNM", "signin");
            EmailRepository.getInstance().signIn(account, new ResultCallback<Email>() {
                @Override
                public void onSuccess(Email accountParam) {
                    LogUtils.log("PhiNM", "signin onSuccess");
                    fetchInboxEmails(accountParam, true);
                }
            });
        }

        // Success is returned whatever the sign-in and fetch callbacks later report.
        return Result.success();
    }

    private void fetchInboxEmails(Email account, boolean closeStore) {
        EmailRepository.getInstance().fetchEmails(account.getDefaultFolder(), 0, 15, account, new ResultCallback<List<Mail>>() {
            @Override
            public void onSuccess(List<Mail> result) {
                LogUtils.log("PhiNM", "onSuccess :" + result.size());
                List<Mail> unreadEmails = EmailUtils.filterUnread(result);
                checkForNewEmails(account, unreadEmails, closeStore);
            }

            // Both callback overloads are handled the same way. The page token is only logged, so
            // no further page is requested.
            @Override
            public void onSuccess(List<Mail> result, String nextPageToken) {
                super.onSuccess(result, nextPageToken);
                LogUtils.log("PhiNM", "onSuccess : " + result.size() + " | " + nextPageToken);
                List<Mail> unreadEmails = EmailUtils.filterUnread(result);
                checkForNewEmails(account, unreadEmails, closeStore);
            }

        });
    }

    /**
     * We have new emails will come here.
     *
     * @param unreadEmails new emails that are fetched from server
     */
    private void checkForNewEmails(Email account, List<Mail> unreadEmails, boolean closeStore) {
        LogUtils.log("PhiNM", "checkForNewEmails, unreadEmails: " + unreadEmails.size());
        // The locally stored mails of the same folder are the baseline used to decide which
        // fetched unread mails are new.
        LocalRepository.getInstance().loadEmails(account.getDefaultFolder(), account.getAddress(),
                localEmails -> filterSnoozedEmails(unreadEmails, account, closeStore, localEmails));
    }

    private void filterSnoozedEmails(List<Mail> emails, Email account, boolean closeStore, List<Mail> localEmails) {
        // The empty default means that with no stored map, no mail is treated as snoozed.
        HashMap<String, Long> mapEmailIdsSnoozed = Paper.book().read("KEY_MAP_SNOOZED_EMAIL_IDS", new HashMap<>());
        List<Mail> newEmails = EmailUtils.excludeSnoozed(NewEmailFilter.filterNewEmails(emails, localEmails), mapEmailIdsSnoozed);
        // Pending mails are appended after the new-mail and snooze filters, so those filters never
        // apply to them.
        NewEmailFilter.loadPendingEmails(account, pendingEmails -> mergeAndHandle(newEmails, account, closeStore, pendingEmails));
    }

    private void mergeAndHandle(List<Mail> emails, Email account, boolean closeStore, List<Mail> pendingEmails) {
        if (!ListUtils.isEmpty(pendingEmails)) {
            emails.addAll(pendingEmails);
        }
        handleNewMailsReceived(emails, account, closeStore);
    }

    private void handleNewMailsReceived(List<Mail> unreadEmails, Email account, boolean closeStore) {
        // With nothing to handle, no snippet fetch will follow, so the session opened by this run
        // is closed here.
        if (unreadEmails.isEmpty()) {
            LogUtils.log("PhiNM", "handleNewMailsReceived : no new email");
            if (closeStore) EmailRepository.getInstance().closeStore();
            return;
        }

        //check for filters
        LocalRepository.getInstance().getRules(rules -> processRules(unreadEmails, account, closeStore, rules));
    }

    private void processRules(List<Mail> unreadEmails, Email account, boolean closeStore, List<Rule> rules) {
        // A null or empty rule list means every mail goes straight to saving and notification.
        if (rules == null || rules.isEmpty()) {
            notifyNewEmails(unreadEmails, account, closeStore);
        } else {
            applyRules(unreadEmails, account, closeStore, rules);
        }
    }

    private void applyRules(List<Mail> unreadEmails, Email account, boolean closeStore, List<Rule> rules) {
        List<Mail> emailsToBeRemoved = new ArrayList<>();
        // Each mail is tested against the rules in list order, and the break below stops at the
        // first match.
        for (Mail emailToCheckRule : unreadEmails) { //Check each email with all rules
            for (Rule rule : rules) {
                if (RuleHelper.matchesRule(emailToCheckRule, rule)) {
                    LogUtils.log("PhiNM", "email content : " + emailToCheckRule.subject + ", match rule : " + rule);
                    emailsToBeRemoved.add(emailToCheckRule);
                    // A match removes the mail from the batch whatever the rule's action. Only
                    // "Move" does further work; a mail matching any other action is neither saved
                    // nor notified here.
                    if (rule.actionRule.equals("Move")) {
                        RuleHelper.moveEmail(emailToCheckRule, rule.mailActionFolderName, new ResultCallback<Mail>() {
                            @Override
                            public void onSuccess(Mail result) {
                                // The folder name is set before fetchSnippet because that call
                                // fetches from the mail's own folder, which is now the target
                                // folder.
                                result.folderName = rule.mailActionFolderName;
                                fetchSnippet(result, closeStore);
                                Paper.book().write("KEY_NEW_EMAIL_RECEIVED", true);
                                EmailNotifier.showNotification(getApplicationContext(), Collections.singletonList(result), account);
                            }

                            @Override
                            public void onFailure(String error) {
                                super.onFailure(error);
                                // The mail stays where it came: it is saved and notified as the batch is.
                                notifyNewEmails(new ArrayList<>(Collections.singletonList(emailToCheckRule)), account, closeStore);
                            }
                        });
                    }
                    break; //Match one rule then can stop
                }
            }
        }

        // Matches are removed after the loop rather than inside it, which would throw
        // ConcurrentModificationException while iterating unreadEmails.
        unreadEmails.removeAll(emailsToBeRemoved);
        notifyNewEmails(unreadEmails, account, closeStore);
    }

    private void fetchSnippet(Mail emailToFetchSnippet, boolean closeStore) {
        // A mail that already has a snippet returns early without contacting the server.
        if (!TextUtils.isEmpty(emailToFetchSnippet.snippet)) {
            return;
        }

        EmailRepository.getInstance().fetchSnippets(Collections.singletonList(emailToFetchSnippet.id), emailToFetchSnippet.folderName, new ResultCallback<String>() {
            @Override
            public void onFailure(String response) {
                if (closeStore) {
                    LogUtils.log("PhiNM", "onFailure EmailRepository.getInstance().closeStore()");
                    EmailRepository.getInstance().closeStore();
                }
            }

            @Override
            public void onSuccess(String response) {
                if (closeStore) {
                    LogUtils.log("PhiNM", "onSuccess EmailRepository.getInstance().closeStore()");
                    EmailRepository.getInstance().closeStore();
                }
            }
        });
    }

    /**
     * An empty list does nothing here.
     */
    private void notifyNewEmails(List<Mail> unreadEmails, Email account, boolean closeStore) {
        //Save new unread emails to db
        if (unreadEmails.size() > 0) {
            LocalRepository.getInstance().saveEmails(unreadEmails);
            Paper.book().write("KEY_NEW_EMAIL_RECEIVED", true);
            // Saving comes first, then the snippet fetch, whose callbacks close the store when
            // closeStore is set.
            fetchMissingSnippets(unreadEmails, account, closeStore);
            EmailNotifier.showNotification(getApplicationContext(), unreadEmails, account);
        }
    }

    // Fetch snippets for emails that have none
    private void fetchMissingSnippets(List<Mail> emails, Email account, boolean closeStore) {
        // The id list may be empty when every mail already has a snippet. The fetch is still
        // issued, and its callbacks are where the store gets closed.
        List<String> emailIds = new ArrayList<>();
        for (Mail email : emails) {
            if (TextUtils.isEmpty(email.snippet)) {
                emailIds.add(email.id);
            }
        }

        // Snippets are fetched from the account's default folder, unlike fetchSnippet, which uses
        // the mail's own folder.
        EmailRepository.getInstance().fetchSnippets(emailIds, account.getDefaultFolder(), new ResultCallback<String>() {
            @Override
            public void onFailure(String response) {
                if (closeStore) {
                    LogUtils.log("PhiNM", "onFailure EmailRepository.getInstance().closeStore()");
                    EmailRepository.getInstance().closeStore();
                }
            }

            @Override
            public void onSuccess(String response) {
                if (closeStore) {
                    LogUtils.log("PhiNM", "onSuccess EmailRepository.getInstance().closeStore()");
                    EmailRepository.getInstance().closeStore();
                }
            }
        });
    }
}
