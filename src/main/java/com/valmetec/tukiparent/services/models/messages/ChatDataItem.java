/*
 * Declares an empty class with no fields or methods.
 */
package com.valmetec.tukiparent.services.models.messages;

public class ChatDataItem {
}
