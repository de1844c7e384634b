package com.lorronia.stickermaker.datalayers.model;

/**
 * Body of an ApiInterface answer; the app reads none of its members.
 */
public class Consent {
}
