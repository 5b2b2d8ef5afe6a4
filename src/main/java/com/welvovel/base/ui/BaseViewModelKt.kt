package com.welvovel.base.ui
