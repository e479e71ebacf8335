package jp.minodex.jcc.fragment;

import jp.minodex.guide.fragment.BrowserFragment;

/**
 * The migration notice MainActivity shows as a modal at boot: the page of the argument
 * "url_string" (the bundled invite.html). It is the plain browser page, whose back button closes
 * the modal once the page has no history left.
 */
public class JCCMigrationInfoFragment extends BrowserFragment {
}
