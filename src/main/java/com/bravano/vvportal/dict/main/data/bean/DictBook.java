package com.bravano.vvportal.dict.main.data.bean;

/**
 * The answer of the dictionary-book request (ResponseParser.parseDictBook maps the whole decrypted
 * response onto it). No caller reads a field of it yet.
 */
public class DictBook {
}
