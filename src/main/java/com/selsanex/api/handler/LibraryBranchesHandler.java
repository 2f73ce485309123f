package com.selsanex.api.handler;

/**
 * The library's own branch list: the same answer shape as the branches feed, without closures.
 */
public class LibraryBranchesHandler extends BranchesHandler {
}
