package com.obralix.email2018.service.notifynewemail;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import callback.ResultCallback;

import com.obralix.email2018.data.entity.Account;
import com.obralix.email2018.data.entity.Email;
import com.obralix.email2018.data.entity.Rule;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import mail.JavaMailHelper;

import notification.EmailNotifier;
import notification.NewEmailFilter;

import repository.AccountHelper;
import repository.LocalRepository;

import rules.RuleHelper;

import scheduler.WorkerScheduler;

import utils.CollectionUtils;
import utils.EmailUtils;
import utils.Logger;
import utils.LoginInfo;
import utils.NetworkUtils;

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
        // Without a logged-in user the recurring job is cancelled, so it stops running until
        // scheduled again.
        LoginInfo logInInfo = LoginInfo.getInstance();
        if (logInInfo == null || !logInInfo.isLoggedIn()) {
            Logger.d("PhiNM", "kill worker");
            WorkerScheduler.cancelWorker();
            return Result.a();
        }

        Logger.d("PhiNM", "doWork");
        if (!NetworkUtils.isConnected()) { // No internet => no need to continue
            Logger.d("PhiNM", "no internet");
            return Result.a();
        }

        Account account = AccountHelper.getCurrentAccount();
        if (AccountHelper.isInvalid(account)) {
            Logger.d("PhiNM", "invalid account");
            return Result.a();
        }

        // closeStore is true only when this run signs in itself, so the snippet callbacks close
        // only a store this worker opened.
        if (JavaMailHelper.getInstance().isSignedIn()) {
            fetchInboxEmails(account, false);
        } else {
            Logger.d("PhiNM", "signin");
            AccountHelper.signIn(account, new ResultCallback<Account>() {
                @Override
                public void onSuccess(Account accountParam) {
                    Logger.d("PhiNM", "signin onSuccess");
                    fetchInboxEmails(accountParam, true);
                }
            });
        }

        // The callbacks started above are not waited on here; the fetch, rules and notification
        // work may finish after this returns.
        return Result.c();
    }

    private void fetchInboxEmails(Account account, boolean closeStore) {
        // Only the 15 newest inbox messages from offset 0 are checked each run, so older unread
        // mail is never seen here.
        JavaMailHelper.getInstance().fetchEmails(account.getFolderNameInbox(), 0, 15, account, new ResultCallback<List<Email>>() {
            @Override
            public void onSuccess(List<Email> result) {
                Logger.d("PhiNM", "onSuccess :" + result.size());
                List<Email> unreadEmails = EmailUtils.filterUnread(result);
                checkForNewEmails(account, unreadEmails, closeStore);
            }

            @Override
            public void onSuccess(List<Email> result, String nextPageToken) {
                super.onSuccess(result, nextPageToken);
                Logger.d("PhiNM", "onSuccess : " + result.size() + " | " + nextPageToken);
                List<Email> unreadEmails = EmailUtils.filterUnread(result);
                checkForNewEmails(account, unreadEmails, closeStore);
            }

        });
    }

    /**
     * We have new emails will come here.
     *
     * @param unreadEmails new emails that are fetched from server
     */
    private void checkForNewEmails(Account account, List<Email> unreadEmails, boolean closeStore) {
        Logger.d("PhiNM", "checkForNewEmails, unreadEmails: " + unreadEmails.size());
        LocalRepository.getInstance().getLocalEmails(account.getFolderNameInbox(), account.getAccountEmail(),
                localEmails -> filterSnoozedEmails(unreadEmails, account, closeStore, localEmails));
    }

    /**
     * A missing snooze map reads as empty, so nothing is excluded. New means unread, not already
     * stored locally, and not snoozed.
     */
    private void filterSnoozedEmails(List<Email> emails, Account account, boolean closeStore, List<Email> localEmails) {
        HashMap<String, Long> mapEmailIdsSnoozed = Paper.book().read("KEY_MAP_SNOOZED_EMAIL_IDS", new HashMap<>());
        List<Email> newEmails = EmailUtils.excludeSnoozed(NewEmailFilter.filterNewEmails(emails, localEmails), mapEmailIdsSnoozed);
        // Pending emails are appended to the new ones, so both go through the same rules and
        // notification.
        NewEmailFilter.loadPendingEmails(account, pendingEmails -> mergeAndHandle(newEmails, account, closeStore, pendingEmails));
    }

    private void mergeAndHandle(List<Email> emails, Account account, boolean closeStore, List<Email> filteredEmails) {
        if (!CollectionUtils.isEmpty(filteredEmails)) {
            emails.addAll(filteredEmails);
        }
        handleNewMailsReceived(emails, account, closeStore);
    }

    private void handleNewMailsReceived(List<Email> unreadEmails, Account account, boolean closeStore) {
        if (unreadEmails.isEmpty()) {
            Logger.d("PhiNM", "handleNewMailsReceived : no new email");
            return;
        }

        //check for filters
        LocalRepository.getInstance().getRules(rules -> processRules(unreadEmails, account, closeStore, rules));
    }

    private void processRules(List<Email> unreadEmails, Account account, boolean closeStore, List<Rule> rules) {
        if (rules == null || rules.isEmpty()) {
            notifyNewEmails(unreadEmails, account, closeStore);
        } else {
            applyRules(unreadEmails, account, closeStore, rules);
        }
    }

    private void applyRules(List<Email> unreadEmails, Account account, boolean closeStore, List<Rule> rules) {
        List<Email> emailsToBeRemoved = new ArrayList<>();
        // Each email stops at its first matching rule, so rule order decides the action. Any
        // matched email leaves the general batch, but only "Move" acts on it here.
        for (Email emailToCheckRule : unreadEmails) { //Check each email with all rules
            for (Rule rule : rules) {
                if (RuleHelper.matchesRule(emailToCheckRule, rule)) {
                    Logger.d("PhiNM", "email content : " + emailToCheckRule.subject + ", match rule : " + rule);
                    emailsToBeRemoved.add(emailToCheckRule);
                    if (rule.actionRule.equals("Move")) {
                        RuleHelper.moveEmail(emailToCheckRule, rule.mailActionFolderName, new ResultCallback<Email>() {
                            @Override
                            public void onSuccess(Email result) {
                                // A moved email gets its own single notification once the move
                                // succeeds, apart from the batch.
                                fetchSnippet(result, closeStore);
                                result.folderName = rule.mailActionFolderName;
                                Paper.book().write("KEY_NEW_EMAIL_RECEIVED", true);
                                EmailNotifier.showNotification(getApplicationContext(), Collections.singletonList(result), account);
                            }

                            @Override
                            public void onFailure(String error) {
                                super.onFailure(error);
                            }
                        });
                    }
                    break; //Match one rule then can stop
                }
            }
        }

        // Removing after the loop avoids changing unreadEmails while it is being iterated.
        unreadEmails.removeAll(emailsToBeRemoved);
        notifyNewEmails(unreadEmails, account, closeStore);
    }

    private void fetchSnippet(Email emailToFetchSnippet, boolean closeStore) {
        // An email that already has a snippet needs no fetch.
        if (!TextUtils.isEmpty(emailToFetchSnippet.snippet)) {
            return;
        }

        JavaMailHelper.getInstance().fetchSnippets(Collections.singletonList(emailToFetchSnippet.emailId), emailToFetchSnippet.folderName, new ResultCallback<String>() {
            @Override
            public void onFailure(String response) {
                if (closeStore) {
                    Logger.d("PhiNM", "onFailure JavaMailHelper.getInstance().closeStore()");
                    JavaMailHelper.getInstance().closeStore();
                }
            }

            @Override
            public void onSuccess(String response) {
                if (closeStore) {
                    Logger.d("PhiNM", "onSuccess JavaMailHelper.getInstance().closeStore()");
                    JavaMailHelper.getInstance().closeStore();
                }
            }
        });
    }

    private void notifyNewEmails(List<Email> unreadEmails, Account account, boolean closeStore) {
        //Save new unread emails to db
        if (unreadEmails.size() > 0) {
            // Emails are saved and flagged before notifying. The snippet fetch is only started, so
            // the notification does not wait for snippets.
            LocalRepository.getInstance().saveEmails(unreadEmails);
            Paper.book().write("KEY_NEW_EMAIL_RECEIVED", true);
            fetchMissingSnippets(unreadEmails, account, closeStore);
            EmailNotifier.showNotification(getApplicationContext(), unreadEmails, account);
        }
    }

    // Fetch snippets for emails that have none
    private void fetchMissingSnippets(List<Email> emails, Account account, boolean closeStore) {
        // fetchSnippets is called even when no id is collected, and its callbacks are where the
        // store gets closed.
        List<String> emailIds = new ArrayList<>();
        for (Email email : emails) {
            if (TextUtils.isEmpty(email.snippet)) {
                emailIds.add(email.emailId);
            }
        }

        JavaMailHelper.getInstance().fetchSnippets(emailIds, account.getFolderNameInbox(), new ResultCallback<String>() {
            @Override
            public void onFailure(String response) {
                if (closeStore) {
                    Logger.d("PhiNM", "onFailure JavaMailHelper.getInstance().closeStore()");
                    JavaMailHelper.getInstance().closeStore();
                }
            }

            @Override
            public void onSuccess(String response) {
                if (closeStore) {
                    Logger.d("PhiNM", "onSuccess JavaMailHelper.getInstance().closeStore()");
                    JavaMailHelper.getInstance().closeStore();
                }
            }
        });
    }
}
