package com.zaltavio.app.ezzerecharge.fragments
