/*
 * Exposes the repository's shared LiveData, so all observers see one library.
 */
package com.jalsalin.tv.mylibrary

import androidx.lifecycle.ViewModel

class MyLibraryViewModel : ViewModel() {
    val library = MyLibraryRepo.data
}
