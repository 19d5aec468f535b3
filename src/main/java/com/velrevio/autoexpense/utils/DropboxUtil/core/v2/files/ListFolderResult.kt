package com.velrevio.autoexpense.utils.DropboxUtil.core.v2.files

typealias ListFolderResult = com.dropbox.core.v2.files.ListFolderResult
