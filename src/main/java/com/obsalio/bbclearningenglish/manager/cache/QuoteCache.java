/*
 * Holds a fixed set of quote strings, each made of the quote, a newline and its author, and
 * returns one at random.
 */
package com.obsalio.bbclearningenglish.manager.cache;

import java.util.Random;

/**
 * The quotes shown in the drawer header, kept in the app.
 */
public final class QuoteCache {
    private static final String[] QUOTES = {
            "Live as if you were to die tomorrow. Learn as if you were to live forever.\n- Mahatma Gandhi",
            "The limits of my language mean the limits of my world.\n- Ludwig Wittgenstein",
            "To have another language is to possess a second soul.\n- Charlemagne",
            "Learning is a treasure that will follow its owner everywhere.\n- Chinese proverb",
            "The beautiful thing about learning is that nobody can take it away from you.\n- B. B. King",
    };

    /**
     * A single generator is shared by all calls.
     */
    private static final Random random = new Random();

    /**
     * Returns one of the quotes, picked at random.
     */
    public static String getQuote() {
        // nextInt(5) gives 0 to 4 with equal odds, so the same quote can come up twice in a row.
        return QUOTES[random.nextInt(QUOTES.length)];
    }
}
