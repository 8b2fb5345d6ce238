/*
 * Static lookups turn a numeric program or menu id into a display title, a program slug or a cache
 * slug. Ids 0 to 13 are programs and 9989 to 9999 are menu entries. Ids with no slug of their own
 * share the slug "global". A lazily created shared instance holds the current index.
 */
package com.obsalio.bbclearningenglish.cache;

public final class ProgramCatalog {
    private static ProgramCatalog instance;
    /**
     * Starts at -100, which matches no case in these lookups, so getProgramTitle gives it the
     * default title.
     */
    public int currentIndex = -100;

    // Program ids 0..13 are programs, ids from 9989 on are menu screens
    public static String getProgramTitle(int currentProgramIndex) {
        String title;

        // The default branch returns the same title as id 0, so any unlisted id, for example 14 or
        // -1, is shown as "6 Minute English".
        switch (currentProgramIndex) {
            case 0: {
                title = "6 Minute English";
                break;
            }
            case 1: {
                title = "English at Work";
                break;
            }
            case 2: {
                title = "Express English";
                break;
            }
            case 3: {
                title = "Words in the News";
                break;
            }
            case 4: {
                title = "The English We Speak";
                break;
            }
            case 5: {
                title = "Drama";
                break;
            }
            case 6: {
                title = "News Report";
                break;
            }
            case 7: {
                title = "LingoHack";
                break;
            }
            case 8: {
                title = "Pronunciation";
                break;
            }
            case 9: {
                title = "6 Minute Grammar";
                break;
            }
            case 10: {
                title = "English Conversation";
                break;
            }
            case 11: {
                title = "6 Minute Vocabulary";
                break;
            }
            case 12: {
                title = "News Review";
                break;
            }
            case 13: {
                title = "English University";
                break;
            }
            case 9991: {
                title = "Downloaded";
                break;
            }
            case 9999: {
                title = "My Playlist";
                break;
            }
            case 9998: {
                title = "Rate me 5-stars";
                break;
            }
            case 9997: {
                title = "FAQ";
                break;
            }
            case 9996: {
                title = "More English Apps";
                break;
            }
            case 9990: {
                title = "Remove Ads";
                break;
            }
            case 9993: {
                title = "English Chat";
                break;
            }
            case 9995: {
                title = "Flash Card";
                break;
            }
            case 9994: {
                title = "Setting";
                break;
            }
            case 9989: {
                title = "Follow us";
                break;
            }
            case 9992: {
                title = "Vocabulary Quiz";
                break;
            }
            default:
                title = "6 Minute English";
        }

        return title;
    }

    /**
     * Only programs 0, 1, 4, 5, 6, 7, 9, 11, 12 and 13 have their own slug. Ids 2, 3, 8 and 10,
     * all menu ids, and unknown ids get "global".
     */
    public static String getProgramSlug(int index) {
        switch (index) {
            case 0: {
                return "6minE";
            }
            case 1: {
                return "enatwork";
            }
            case 4: {
                return "tews";
            }
            case 6: {
                return "news-report";
            }
            case 5: {
                return "drama";
            }
            case 7: {
                return "lingohack";
            }
            case 9: {
                return "6minG";
            }
            case 11: {
                return "6minV";
            }
            case 12: {
                return "news-review";
            }
            case 13: {
                return "enatuni";
            }
        }

        return "global";
    }

    /**
     * Gives the same slugs as getProgramSlug but drops ids 1 and 13. For example, 1 gives
     * "enatwork" there but "global" here, so those programs share the "global" cache slug.
     */
    public static String getCacheSlug(int index) {
        switch (index) {
            case 0: {
                return "6minE";
            }
            case 4: {
                return "tews";
            }
            case 6: {
                return "news-report";
            }
            case 5: {
                return "drama";
            }
            case 7: {
                return "lingohack";
            }
            case 9: {
                return "6minG";
            }
            case 11: {
                return "6minV";
            }
            case 12: {
                return "news-review";
            }
        }

        return "global";
    }

    /**
     * Creates the instance on the first call. Every later call returns that same object, so
     * currentIndex is shared by all callers.
     */
    public static ProgramCatalog getInstance() {
        if (instance == null) {
            instance = new ProgramCatalog();
        }

        return instance;
    }
}
