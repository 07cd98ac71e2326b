package com.dalvevan.api.vnd;

/**
 * A named formatter and parser for property values. Its methods are found by reflection: a public
 * {@code String format(value[, entity])} and a public {@code parse(String[, entity])}.
 */
public interface CustomValidator {
}
