/*
 * Serializable record of one word, holding its text and its start and end times.
 */
package com.example.lingo.main;

import java.io.Serializable;

public class ChatItemWord implements Serializable {
    public String text;
    public double startTime;
    public double endTime;
}
