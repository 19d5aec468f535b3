package com.velrevio.autoexpense.utils.DropboxUtil.core.v2.files

typealias FolderMetadata = com.dropbox.core.v2.files.FolderMetadata
