/*
 * Stand-in for the Baidu speech synthesis SDK (Baidu's TTS service): an error of the speech
 * synthesizer. This stand-in has no engine that could fail, so it never makes one.
 */
package com.baidu.speechsynthesizer.publicutility;

public class SpeechError {
}
