/*
 * Serializable holder for one dictionary definition entry, filled by Gson from the JSON keys
 * idCard, wordid, synsetid, definition and pos. Its getters and setters read or write the matching
 * field without checks.
 */
package com.obsalio.bbclearningenglish.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Dict implements Serializable {

    @SerializedName("idCard")
    private String idCard;

    /**
     * The int fields stay 0 when their key is missing from the JSON.
     */
    @SerializedName("wordid")
    private int wordId;

    @SerializedName("synsetid")
    private int synsetId;

    @SerializedName("definition")
    private String definition;

    @SerializedName("pos")
    private String pos;

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public int getWordId() {
        return wordId;
    }

    public void setWordId(int wordId) {
        this.wordId = wordId;
    }

    public int getSynsetId() {
        return synsetId;
    }

    public void setSynsetId(int synsetId) {
        this.synsetId = synsetId;
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }
}
