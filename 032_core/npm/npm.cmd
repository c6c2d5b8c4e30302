@ECHO OFF
REM Runs the npm of this folder with the node found first on the PATH.
node "%~dp0\npm-cli.js" %*
