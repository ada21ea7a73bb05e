/*
 * Serializable record of one chat message: speaker, text, time, from and to codes, optional image
 * and audio file paths, and a list of ChatItemWord entries. It is the type that ChatItemDao
 * inserts, updates and returns. Fields are public and also have getters and setters. Some getters
 * substitute defaults for null, so reading a field directly can give a different result from its
 * getter.
 */
package com.example.lingo.main;

import java.io.Serializable;
import java.util.List;

public class ChatItem implements Serializable {
    public Integer id;
    /**
     * The setter can store null here; getType turns null back into 0.
     */
    public Integer type = 0;
    public String speakerName;
    public String speakContent;
    public String speakTime;
    public String fromCode;
    public String toCode;
    public Integer colorId;
    /**
     * Starts at 0 like type; getIsPhotoMessage also maps null to 0.
     */
    public Integer isPhotoMessage = 0;
    public String originalImagePath;
    public String translatedImagePath;
    public String audioFilePath;

    /**
     * Serialized along with the item, so Java serialization fails unless every element in a
     * non-null list is itself serializable.
     */
    public List<ChatItemWord> words;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setWords(List<ChatItemWord> words) {
        this.words = words;
    }

    public List<ChatItemWord> getWords() {
        return words;
    }

    public String getAudioFilePath() {
        return audioFilePath;
    }

    public void setAudioFilePath(String audioFilePath) {
        this.audioFilePath = audioFilePath;
    }

    /**
     * Leaves every field null except type and isPhotoMessage, which start at 0.
     */
    public ChatItem() {
    }

    public ChatItem(String speakerName) {
        this.speakerName = speakerName;
    }

    public ChatItem(String speakerName, String speakContent) {
        this.speakerName = speakerName;
        this.speakContent = speakContent;
    }

    public Integer getType() {
        return type == null ? 0 : type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getSpeakerName() {
        return speakerName;
    }

    public void setSpeakerName(String speakerName) {
        this.speakerName = speakerName;
    }

    public String getSpeakContent() {
        return speakContent;
    }

    public void setSpeakContent(String speakContent) {
        this.speakContent = speakContent;
    }

    public String getSpeakTime() {
        return speakTime;
    }

    public void setSpeakTime(String speakTime) {
        this.speakTime = speakTime;
    }

    public String getFromCode() {
        return fromCode;
    }

    public void setFromCode(String fromCode) {
        this.fromCode = fromCode;
    }

    public String getToCode() {
        return toCode;
    }

    public void setToCode(String toCode) {
        this.toCode = toCode;
    }

    public Integer getColorId() {
        // The colorId field has no initializer, so a fresh item reads null directly but 1 through
        // this getter.
        return colorId == null ? 1 : colorId;
    }

    public void setColorId(Integer colorId) {
        this.colorId = colorId;
    }

    public Integer getIsPhotoMessage(){
        return isPhotoMessage == null ? 0 : isPhotoMessage;
    }

    public void setIsPhotoMessage(Integer isPhotoMessage){
        this.isPhotoMessage = isPhotoMessage;
    }

    public String getOriginalImagePath(){ return originalImagePath; }

    public void setOriginalImagePath(String originalImagePath){
        this.originalImagePath = originalImagePath;
    }

    public String getTranslatedImagePath(){ return translatedImagePath; }

    public void setTranslatedImagePath(String translatedImagePath){
        this.translatedImagePath = translatedImagePath;
    }
}
