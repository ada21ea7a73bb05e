/*
 * Room calls these methods to store a ChatItemWord list as a single Gson JSON string and to read
 * it back. The TypeToken keeps the element type, so entries come back as ChatItemWord objects.
 */
package com.example.lingo.main;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class ChatItemWordTypeConverter {
    private static final Gson gson = new Gson();

    @TypeConverter
    public String wordListToString(List<ChatItemWord> wordList) {
        return gson.toJson(wordList);
    }

    @TypeConverter
    public List<ChatItemWord> stringToWordList(String json) {
        Type listType = new TypeToken<List<ChatItemWord>>() {

        }.getType();
        return gson.fromJson(json, listType);
    }
}
