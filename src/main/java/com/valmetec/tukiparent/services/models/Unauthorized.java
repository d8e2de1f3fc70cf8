package com.valmetec.tukiparent.services.models;

/**
 * Result type of the session check (NotificationManager.checkUserLoggedOutFromAnotherDevice). Only
 * its failure, the HTTP reason "Unauthorized", is reported, so it carries nothing.
 */
public class Unauthorized {
}
