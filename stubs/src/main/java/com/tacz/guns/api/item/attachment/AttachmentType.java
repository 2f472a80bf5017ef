// Stand-in for the TACZ gun mod's AttachmentType (not served by any registry).
package com.tacz.guns.api.item.attachment;

/** The attachment slots of a gun. */
public enum AttachmentType { SCOPE, MUZZLE, STOCK, GRIP, LASER, EXTENDED_MAG }
