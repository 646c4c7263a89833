/*
 * Declares an empty public class with no fields or methods.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

public class Collect {
}
