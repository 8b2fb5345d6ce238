package com.obsalio.bbclearningenglish.cache;

/**
 * Maps the numeric program ids used across the app to display titles and to the slugs used in list
 * and cache keys.
 */
public final class ProgramCatalog {
    private static ProgramCatalog instance;
    /**
     * -100 matches no case in getProgramTitle, so until it is set, looking it up gives the default
     * title.
     */
    public int currentIndex = -100;

    // Program ids 0..13 are programs, ids from 9989 on are menu screens
    public static String getProgramTitle(int currentProgramIndex) {
        String mTitle;

        switch (currentProgramIndex) {
            case 0: {
                mTitle = "6 Minute English";
                break;
            }
            case 1: {
                mTitle = "English at Work";
                break;
            }
            case 2: {
                mTitle = "Express English";
                break;
            }
            case 3: {
                mTitle = "Words in the News";
                break;
            }
            case 4: {
                mTitle = "The English We Speak";
                break;
            }
            case 5: {
                mTitle = "Drama";
                break;
            }
            case 6: {
                mTitle = "News Report";
                break;
            }
            case 7: {
                mTitle = "LingoHack";
                break;
            }
            case 8: {
                mTitle = "Pronunciation";
                break;
            }
            case 9: {
                mTitle = "6 Minute Grammar";
                break;
            }
            case 10: {
                mTitle = "English Conversation";
                break;
            }
            case 11: {
                mTitle = "6 Minute Vocabulary";
                break;
            }
            case 12: {
                mTitle = "News Review";
                break;
            }
            case 13: {
                mTitle = "English University";
                break;
            }
            case 9991: {
                mTitle = "Downloaded";
                break;
            }
            case 9999: {
                mTitle = "My Playlist";
                break;
            }
            case 9998: {
                mTitle = "Rate me 5-stars";
                break;
            }
            case 9997: {
                mTitle = "FAQ";
                break;
            }
            case 9996: {
                mTitle = "More English Apps";
                break;
            }
            case 9990: {
                mTitle = "Remove Ads";
                break;
            }
            case 9993: {
                mTitle = "English Chat";
                break;
            }
            case 9995: {
                mTitle = "Flash Card";
                break;
            }
            case 9994: {
                mTitle = "Setting";
                break;
            }
            case 9989: {
                mTitle = "Follow us";
                break;
            }
            case 9992: {
                mTitle = "Vocabulary Quiz";
                break;
            }
            // Any unknown id, negative ones included, gets program 0's title, so this never
            // returns null.
            default:
                mTitle = "6 Minute English";
        }

        return mTitle;
    }

    /**
     * Ids 2, 3, 8, 10 and every menu id (9989 and up) have no slug here and share "global".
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
     * Same mapping as getProgramSlug except that ids 1 and 13 also fall back to "global" here.
     * Keep the two in step when adding a program.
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
     * Created on the first call and reused afterwards. It carries only currentIndex as state.
     */
    public static ProgramCatalog getInstance() {
        if (instance == null) {
            instance = new ProgramCatalog();
        }

        return instance;
    }
}
