package com.selsanex.api;

import java.io.Serializable;

/**
 * Base of every model. Lists of models travel in Intents, so they are Serializable.
 */
public class BCObject implements Serializable {
}
