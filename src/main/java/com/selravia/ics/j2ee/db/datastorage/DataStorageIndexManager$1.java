/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.selravia.ics.j2ee.db.datastorage;

class DataStorageIndexManager$1 {
}
